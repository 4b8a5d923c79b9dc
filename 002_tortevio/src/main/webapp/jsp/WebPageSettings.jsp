<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.webPageConfig"/></title></head>
<body>
<h1><spring:message code="action.webPageConfig"/></h1>
<p><c:forEach var="tab" items="${tabs}"><a id="${tab.id}" class="${tab.cssClass}" href="${pageContext.request.contextPath}${tab.href}"><c:out value="${tab.text}"/></a> </c:forEach></p>
<h2><spring:message code="pageHeader.websettings.${category.name}"/></h2>
<c:set var="rows" value="${pageConfiguration.pageConfigurations}"/>
<form method="post" action="${pageContext.request.contextPath}/control/websettings/page/${category.name}"
      onsubmit="var s = this['pageConfigurations[${rows.size()}].name']; if (s && !s.value) s.disabled = true;">
    <table>
        <tr><th><spring:message code="webSettings.name"/></th><th><spring:message code="webSettings.type"/></th><th><spring:message code="webSettings.visible"/></th>
            <th><spring:message code="webSettings.editable"/></th><th><spring:message code="webSettings.order"/></th></tr>
        <c:forEach var="pc" items="${rows}" varStatus="s">
            <c:set var="p" value="pageConfigurations[${s.index}]."/>
            <tr><td><c:out value="${pc.name}"/><c:if test="${pc.custom}"> *</c:if><input type="hidden" name="${p}name" value="<c:out value='${pc.name}'/>"/></td>
                <td>${pc.type}<input type="hidden" name="${p}type" value="${pc.type}"/><input type="hidden" name="${p}itemData" value="${pc.itemData}"/></td>
                <td><input type="checkbox" name="${p}visible" value="true" ${pc.visible ? 'checked' : ''}/><input type="hidden" name="_${p}visible"/></td>
                <td><c:choose><c:when test="${category.editable}"><input type="checkbox" name="${p}editable" value="true" ${pc.editable ? 'checked' : ''}/><input type="hidden" name="_${p}editable"/></c:when>
                    <c:otherwise><input type="hidden" name="${p}editable" value="${pc.editable}"/></c:otherwise></c:choose></td>
                <td><input type="${category.allowOrdering ? 'text' : 'hidden'}" name="${p}order" value="${pc.order}"/></td></tr>
        </c:forEach>
        <c:if test="${category.allowCustomItemProperties}">
            <c:set var="p" value="pageConfigurations[${rows.size()}]."/>
            <tr><td><select name="${p}name"><option></option><c:forEach var="ip" items="${itemProperties}"><option><c:out value="${ip}"/></option></c:forEach></select></td>
                <td>COLUMN<input type="hidden" name="${p}type" value="COLUMN"/><input type="hidden" name="${p}itemData" value="${category.itemDataDefault}"/></td>
                <td><input type="checkbox" name="${p}visible" value="true" checked/></td><td></td><td></td></tr>
        </c:if>
    </table>
    <p><button><spring:message code="webSettings.save"/></button></p>
</form>
</body>
</html>
