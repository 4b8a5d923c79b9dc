<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.generalSettings"/></title></head>
<body>
<h1><spring:message code="action.generalSettings"/></h1>
<form method="post" action="${pageContext.request.contextPath}/control/generalsettings">
    <table>
        <tr><th><spring:message code="generalSettings.category"/></th><th><spring:message code="generalSettings.key"/></th><th><spring:message code="generalSettings.value"/></th></tr>
        <c:forEach var="conf" items="${uiConfiguration.uiConfigurations}" varStatus="s">
            <c:set var="type" value="${conf.defaultValue.type}"/>
            <tr><td><c:out value="${conf.category}"/><input type="hidden" name="uiConfigurations[${s.index}].category" value="${conf.category}"/></td>
                <td><c:out value="${conf.key}"/><input type="hidden" name="uiConfigurations[${s.index}].key" value="${conf.key}"/></td>
                <td><c:choose>
                    <c:when test="${type == 'LIST' or type == 'MAP'}">
                        <c:forEach var="v" items="${conf.value}"><input type="text" name="uiConfigurations[${s.index}].value" value="<c:out value='${v}'/>"/></c:forEach>
                        <c:forEach begin="1" end="${type == 'MAP' ? 2 : 1}"><input type="text" name="uiConfigurations[${s.index}].value"/></c:forEach>
                    </c:when>
                    <c:otherwise><input type="${type == 'INTEGER' ? 'number' : 'text'}" name="uiConfigurations[${s.index}].value" value="<c:out value='${conf.value[0]}'/>"/></c:otherwise>
                </c:choose></td></tr>
        </c:forEach>
    </table>
    <p><button><spring:message code="generalSettings.save"/></button></p>
</form>
</body>
</html>
