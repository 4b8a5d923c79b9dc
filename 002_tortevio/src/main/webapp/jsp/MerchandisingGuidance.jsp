<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control/merchandisingGuidance"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="merchandisingGuidance.title"/></title></head>
<body>
<h1><spring:message code="merchandisingGuidance.title"/></h1>
<c:if test="${not empty msg}"><p id="message"><spring:message code="${msg}"/></p></c:if>
<p id="changes"><spring:message code="merchandisingGuidance.changesDetected" arguments="${numChangesDetected}"/></p>
<form:form modelAttribute="newListInformation" method="post" action="${base}">
    <p><spring:message code="merchandisingGuidance.name"/> <form:input path="name"/></p>
    <p><spring:message code="merchandisingGuidance.generationType"/> <form:select path="generationType" items="${generationTypes}"/></p>
    <p><spring:message code="merchandisingGuidance.linkFilter"/> <form:select path="linkFilter" items="${linkFilters}"/></p>
    <p><spring:message code="merchandisingGuidance.maxNumItems"/> <form:select path="maxNumItems" items="${maxNumItemsValues}"/></p>
    <p><spring:message code="merchandisingGuidance.itemProperties"/>
        <c:forEach begin="0" end="2" var="i"><form:select path="itemProperties[${i}]" items="${selectableItemProperties}"/></c:forEach></p>
    <p><button type="submit"><spring:message code="merchandisingGuidance.create"/></button></p>
</form:form>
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
            <td><button onclick="fetch('${base}/${list.id}/delete', {method: 'POST'}).then(() => location.href = '${base}')"><spring:message code="taskToLight.delete"/></button></td></tr>
    </c:forEach>
</table>
<p id="paging"><spring:message code="taskToLight.page" arguments="${taskToLightLists.number + 1},${taskToLightLists.totalPages},${taskToLightLists.totalElements}"/>
    <c:if test="${!taskToLightLists.first}"><a href="${base}?page=${taskToLightLists.number - 1}&size=${taskToLightLists.size}&status=${taskToLightListStatus}">&lt;</a></c:if>
    <c:if test="${!taskToLightLists.last}"><a href="${base}?page=${taskToLightLists.number + 1}&size=${taskToLightLists.size}&status=${taskToLightListStatus}">&gt;</a></c:if></p>
</body>
</html>
