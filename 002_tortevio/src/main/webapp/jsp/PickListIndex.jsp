<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control/pickList"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="pickList.title"/></title></head>
<body>
<h1><spring:message code="pickList.title"/></h1>
<form method="get" action="${base}">
    <spring:message code="pickList.status"/> <select name="status"><option value=""></option>
    <c:forEach var="s" items="${['NEW', 'IN_PROGRESS', 'FINISHED']}"><option ${s == pickListStatus ? 'selected' : ''}>${s}</option></c:forEach></select>
    <button type="submit"><spring:message code="pickList.filter"/></button>
</form>
<table id="pickLists">
    <tr><th><spring:message code="pickList.name"/></th><th><spring:message code="pickList.status"/></th>
        <th><spring:message code="pickList.created"/></th><th><spring:message code="pickList.pickUpTime"/></th>
        <th><spring:message code="pickList.items"/></th><th></th></tr>
    <c:forEach var="pickList" items="${pickLists.content}">
        <tr><td><a href="${base}/${pickList.id}"><c:out value="${pickList.name}"/></a></td><td>${pickList.status}</td>
            <td><fmt:formatDate value="${pickList.created}" pattern="yyyy-MM-dd HH:mm"/></td>
            <td><fmt:formatDate value="${pickList.pickUpTime}" pattern="yyyy-MM-dd HH:mm"/></td><td>${pickList.items.size()}</td>
            <td><form method="post" action="${base}/${pickList.id}/delete"><button type="submit"><spring:message code="pickList.delete"/></button></form></td></tr>
    </c:forEach>
</table>
<p id="paging"><spring:message code="pickList.page" arguments="${pickLists.number + 1},${pickLists.totalPages},${pickLists.totalElements}"/>
    <c:if test="${!pickLists.first}"><a href="${base}?page=${pickLists.number - 1}&size=${pickLists.size}&status=${pickListStatus}">&lt;</a></c:if>
    <c:if test="${!pickLists.last}"><a href="${base}?page=${pickLists.number + 1}&size=${pickLists.size}&status=${pickListStatus}">&gt;</a></c:if></p>
<c:if test="${showStatistics}">
    <h2><spring:message code="pickList.statistics"/></h2>
    <table id="statistics">
        <tr><c:forEach var="day" items="${['monday', 'tuesday', 'wednesday', 'thursday', 'friday', 'saturday', 'sunday']}"><th><spring:message code="pickList.${day}"/></th></c:forEach></tr>
        <tr><td>${monday}</td><td>${tuesday}</td><td>${wednesday}</td><td>${thursday}</td><td>${friday}</td><td>${saturday}</td><td>${sunday}</td></tr>
    </table>
</c:if>
</body>
</html>
