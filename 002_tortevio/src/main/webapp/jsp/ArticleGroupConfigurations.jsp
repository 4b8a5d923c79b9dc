<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.articleGroups"/></title></head>
<body>
<h1><spring:message code="action.articleGroups"/></h1>
<c:if test="${ConnectionError}"><p id="error"><spring:message code="articleGroups.connectionError"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/control/article-groups">
    <table>
        <tr><th></th><th><spring:message code="articleGroups.property"/></th><th><spring:message code="articleGroups.groups"/></th>
            <th><spring:message code="articleGroups.withoutPosition"/></th></tr>
        <c:forEach var="cfg" items="${articleGroupConfigs}">
            <tr><td><input type="checkbox" name="cfgId" value="${cfg.id}" checked/></td>
                <td><select name="cfgPropertyName_${cfg.id}">
                    <c:forEach var="p" items="${itemProperties}"><option ${p == cfg.propertyName ? 'selected' : ''}><c:out value="${p}"/></option></c:forEach>
                </select></td>
                <td><a href="${pageContext.request.contextPath}/control/article-groups/show/${cfg.id}">${cfg.numberOfGroups}</a></td>
                <td>${cfg.numberOfGroupsWithoutPosition}</td></tr>
        </c:forEach>
        <tr><td><input type="checkbox" name="cfgId" value="new"/></td>
            <td><select name="cfgPropertyName_new">
                <c:forEach var="p" items="${itemProperties}"><option><c:out value="${p}"/></option></c:forEach>
            </select></td><td></td><td></td></tr>
    </table>
    <button type="submit"><spring:message code="articleGroups.save"/></button>
</form>
</body>
</html>
