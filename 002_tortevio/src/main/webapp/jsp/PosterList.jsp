<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.posters"/></title></head>
<body>
<h1><spring:message code="action.posters"/></h1>
<c:if test="${not empty error}"><p id="error"><spring:message code="${error}"/></p></c:if>
<table id="posters">
    <tr><th><spring:message code="poster.hwid"/></th><th><spring:message code="poster.alias"/></th><th><spring:message code="poster.status"/></th>
        <th><spring:message code="poster.ipAddress"/></th><th><spring:message code="poster.lastContact"/></th><th></th></tr>
    <c:forEach var="poster" items="${form.posterConfigurations}">
        <tr><td><c:out value="${poster.hwid.barcode}"/></td><td><c:out value="${poster.alias}"/></td><td>${poster.status}</td>
            <td><c:out value="${poster.ipAddress}"/></td><td><fmt:formatDate value="${poster.lastContact}" pattern="yyyy-MM-dd HH:mm:ss"/></td>
            <td><a href="${base}/posterNetworkConfiguration?posterId=${poster.hwid.barcode}"><spring:message code="poster.configure"/></a>
                <a href="${base}/posterItems?posterId=${poster.hwid.barcode}"><spring:message code="poster.items"/></a>
                <form method="post" action="${base}/posterReboot"><input type="hidden" name="posterId" value="${poster.hwid.barcode}"/><button><spring:message code="poster.reboot"/></button></form>
                <form method="post" action="${base}/posterDelete"><input type="hidden" name="posterId" value="${poster.hwid.barcode}"/><button><spring:message code="poster.delete"/></button></form></td></tr>
    </c:forEach>
</table>
</body>
</html>
