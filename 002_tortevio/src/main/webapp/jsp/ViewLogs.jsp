<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="html" uri="http://struts.apache.org/tags-html" %>
<%@ taglib prefix="bean" uri="http://struts.apache.org/tags-bean" %>
<%@ taglib prefix="logic" uri="http://struts.apache.org/tags-logic" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title><bean:message key="action.viewLogs"/></title></head>
<body>
<h1><bean:message key="action.viewLogs"/></h1>
<html:form action="/ViewLogs">
    <p><bean:message key="logs.subsystem"/>
        <html:select property="subsystem">
            <html:options property="subsystems"/>
        </html:select>
        <bean:message key="logs.linesPerPage"/> <html:text property="linesPerPage" size="4"/></p>
    <p><label><html:radio property="criteria" value="Bof"/> <bean:message key="logs.bof"/></label>
        <label><html:radio property="criteria" value="Eof"/> <bean:message key="logs.eof"/></label>
        <label><html:radio property="criteria" value="Range"/> <bean:message key="logs.range"/></label>
        <html:text property="startLinenumber" size="6"/> - <html:text property="endLinenumber" size="6"/></p>
    <p><logic:present name="logsActionForm" property="pages"><bean:message key="logs.page"/>
        <html:select property="page">
            <html:options property="pages"/>
        </html:select></logic:present>
        <html:hidden property="criteriaValue"/>
        <html:submit><bean:message key="logs.show"/></html:submit></p>
</html:form>
<logic:present name="logsActionForm" property="errorlogs"><pre><logic:iterate id="line" name="logsActionForm" property="errorlogs"><c:out value="${line}"/>
</logic:iterate></pre></logic:present>
</body>
</html>
