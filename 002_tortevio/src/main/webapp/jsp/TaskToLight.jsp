<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control/taskToLight"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="taskToLight.title"/></title></head>
<body>
<h1><spring:message code="taskToLight.title"/></h1>
<form method="get" action="${base}">
    <spring:message code="taskToLight.status"/> <select name="status"><option value=""></option>
    <c:forEach var="s" items="${['NEW', 'IN_PROGRESS', 'FINISHED']}"><option ${s == taskToLightListStatus ? 'selected' : ''}>${s}</option></c:forEach></select>
    <button type="submit"><spring:message code="taskToLight.filter"/></button>
</form>
<table id="lists">
    <tr><th><spring:message code="taskToLight.name"/></th><th><spring:message code="taskToLight.status"/></th>
        <th><spring:message code="taskToLight.created"/></th><th><spring:message code="taskToLight.items"/></th><th></th></tr>
    <c:forEach var="list" items="${taskToLightLists.content}">
        <tr><td><c:out value="${list.name}"/></td><td>${list.status}</td>
            <td><fmt:formatDate value="${list.created}" pattern="yyyy-MM-dd HH:mm"/></td><td>${list.items.size()}</td>
            <td><button onclick="showItems(${list.id})"><spring:message code="taskToLight.showItems"/></button>
                <button onclick="fetch('${base}/${list.id}/delete', {method: 'POST'}).then(() => location.reload())"><spring:message code="taskToLight.delete"/></button></td></tr>
    </c:forEach>
</table>
<p id="paging"><spring:message code="taskToLight.page" arguments="${taskToLightLists.number + 1},${taskToLightLists.totalPages},${taskToLightLists.totalElements}"/>
    <c:if test="${!taskToLightLists.first}"><a href="${base}?page=${taskToLightLists.number - 1}&size=${taskToLightLists.size}&status=${taskToLightListStatus}">&lt;</a></c:if>
    <c:if test="${!taskToLightLists.last}"><a href="${base}?page=${taskToLightLists.number + 1}&size=${taskToLightLists.size}&status=${taskToLightListStatus}">&gt;</a></c:if></p>
<pre id="items"></pre>
<script>
    function showItems(id) {
        fetch('${base}/getItems?id=' + id).then(r => r.ok ? r.json() : r.status)
            .then(items => document.getElementById('items').textContent = JSON.stringify(items, null, 1));
    }
</script>
</body>
</html>
