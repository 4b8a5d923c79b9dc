<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="html" uri="http://struts.apache.org/tags-html" %>
<%@ taglib prefix="bean" uri="http://struts.apache.org/tags-bean" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head><title><bean:message key="action.textAdapterConfig"/></title></head>
<body>
<h1><bean:message key="action.textAdapterConfig"/></h1>
<c:set var="base" value="${pageContext.request.contextPath}/control/TextFileAdapterConfig"/>
<c:set var="token" value="org.apache.struts.taglib.html.TOKEN=${sessionScope['org.apache.struts.action.TOKEN']}"/>
<p><c:forEach var="t" items="${tabs}">
    <a id="tab${t.key}" href="${base}?tab=${t.key}"><c:out value="${t.value}"/></a><c:if test="${t.key == tabId}"> *</c:if>
    (<a href="${base}?tab=${tabId}&deleteTab=${t.key}&${token}"><bean:message key="textAdapter.delete"/></a>)
</c:forEach>
<a href="${base}?newTab=1&${token}"><bean:message key="textAdapter.new"/></a></p>
<c:set var="form" value="${textFileAdapterConfigActionForm}"/>
<c:if test="${not empty form.updateResponse}"><p><c:out value="${form.updateResponse}"/></p></c:if>
<c:if test="${not empty tabs[tabId]}">
<html:form action="/TextFileAdapterConfig">
    <input type="hidden" name="actionId" value="101"/><input type="hidden" name="tab" value="${tabId}"/>
    <p><bean:message key="textAdapter.tabAlias"/> <html:text property="tabAlias"/></p>
    <p><bean:message key="textAdapter.scanMethod"/> <html:select property="scanMethod">
        <html:option value="0"><bean:message key="textAdapter.scanDirectory"/></html:option>
        <html:option value="1"><bean:message key="textAdapter.scanFtp"/></html:option></html:select>
        <bean:message key="textAdapter.scanInterval"/> <html:text property="scanInterval" size="4"/></p>
    <p><bean:message key="textAdapter.sourceFilePath"/> <html:text property="sourceFilePath"/>
        <bean:message key="textAdapter.fileNamePattern"/> <html:text property="fileNamePattern"/>
        <bean:message key="textAdapter.fileType"/> <html:text property="fileType" size="2"/></p>
    <p><bean:message key="textAdapter.ftpDirectory"/> <html:text property="ftpDirectory"/>
        <bean:message key="textAdapter.ftpUsername"/> <html:text property="ftpUsername"/>
        <bean:message key="textAdapter.ftpPassword"/> <html:password property="ftpPassword" redisplay="true"/></p>
    <p><bean:message key="textAdapter.startProcessingOnLineNo"/> <html:text property="startProcessingOnLineNo" size="4"/>
        <bean:message key="textAdapter.numberOfFieldsPerRow"/> <html:text property="numberOfFieldsPerRow" size="4"/>
        <bean:message key="textAdapter.fieldSeperator"/> <html:text property="fieldSeperator" size="2"/></p>
    <p><label><html:checkbox property="deleteFileFlag"/> <bean:message key="textAdapter.deleteFileFlag"/></label>
        <bean:message key="textAdapter.delayUntilDeletion"/> <html:text property="delayUntilDeletion" size="4"/></p>
    <p><bean:message key="textAdapter.preProcessingFileName"/> (<c:out value="${form.preLaunchingRequired}"/>) <html:text property="preProcessingFileName"/>
        <bean:message key="textAdapter.postProcessingFileName"/> (<c:out value="${form.postLaunchingRequired}"/>) <html:text property="postProcessingFileName"/></p>
    <p><bean:message key="textAdapter.fieldType"/> <html:select property="fieldType">
        <html:option value="0"><bean:message key="textAdapter.variable"/></html:option>
        <html:option value="1"><bean:message key="textAdapter.fixed"/></html:option></html:select></p>
    <p><bean:message key="textAdapter.fields"/> <c:out value="${itemProperties}"/></p>
    <c:forEach var="f" items="${form.fieldType == 1 ? form.fixedFieldProperties : form.variableFieldProperties}">
        <p><input name="lengthData" size="40" value="${fn:escapeXml(form.fieldType == 1
            ? f.itemProperty += '=' += fn:replace(f.fieldExpression, '-', '=')
            : f.fieldExpression += '=' += f.itemProperty += '=' += f.sicSeparator)}=${f.numeric}=${f.ignoreDotComma}"/></p>
    </c:forEach>
    <p><input name="lengthData" size="40"/></p>
    <p><input name="lengthData" size="40"/></p>
    <p><html:submit><bean:message key="textAdapter.save"/></html:submit></p>
</html:form>
</c:if>
</body>
</html>
