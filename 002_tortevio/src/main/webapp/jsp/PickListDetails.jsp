<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control/pickList"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="pickList.details"/></title></head>
<body>
<h1><spring:message code="pickList.details"/></h1>
<p><a href="${base}"><spring:message code="pickList.title"/></a></p>
<c:choose>
    <c:when test="${empty pickList}"><p id="message"><spring:message code="pickList.notFound"/></p></c:when>
    <c:otherwise>
        <p><spring:message code="pickList.name"/>: <c:out value="${pickList.name}"/></p>
        <p><spring:message code="pickList.status"/>: ${pickList.status}</p>
        <p><spring:message code="pickList.created"/>: <fmt:formatDate value="${pickList.created}" pattern="yyyy-MM-dd HH:mm"/></p>
        <p><spring:message code="pickList.pickUpTime"/>: <fmt:formatDate value="${pickList.pickUpTime}" pattern="yyyy-MM-dd HH:mm"/></p>
        <table id="items">
            <tr><th><spring:message code="pickList.itemId"/></th><th><spring:message code="pickList.quantity"/></th></tr>
            <c:forEach var="item" items="${pickList.items}"><tr><td><c:out value="${item.key}"/></td><td>${item.value}</td></tr></c:forEach>
        </table>
        <form method="post" action="${base}/${pickList.id}/delete"><button type="submit"><spring:message code="pickList.delete"/></button></form>
    </c:otherwise>
</c:choose>
</body>
</html>
