<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="job.info.title"/></title></head>
<body>
<h1><spring:message code="job.info.title"/></h1>
<c:if test="${executing}"><p id="executing"><spring:message code="job.executing"/></p></c:if>
<form:form modelAttribute="jobInstance" method="post" action="${pageContext.request.contextPath}/control/job/save">
    <form:hidden path="id"/>
    <p><spring:message code="job.name"/> <form:input path="name"/></p>
    <p><spring:message code="job.type"/> <form:select path="type">
        <c:forEach var="jobType" items="${jobTypes}"><form:option value="${jobType.type}" disabled="${!jobType.enabled}"/></c:forEach>
    </form:select></p>
    <p><label><form:checkbox path="enabled"/> <spring:message code="job.enabled"/></label>
        <label><form:checkbox path="immediately"/> <spring:message code="job.immediately"/></label></p>
    <p><spring:message code="job.start"/> <form:input path="startDate"/> <form:input path="startTime"/></p>
    <p><spring:message code="job.frequency"/> <form:select path="frequencyType" items="${frequencyTypes}"/></p>
    <p><spring:message code="job.interval"/> <form:select path="frequencyDataInterval.hours" items="${hours}"/>
        <form:select path="frequencyDataInterval.minutes" items="${minutes}"/></p>
    <p><spring:message code="job.daysInWeek"/> <form:checkboxes path="frequencyDataWeekly.daysInWeek" items="${daysInWeek}"/></p>
    <p><spring:message code="job.daysInMonth"/> <form:checkboxes path="frequencyDataMonthly.daysInMonth" items="${daysInMonth}"/></p>
    <p><spring:message code="job.duration"/>
        <form:select path="durationHours"><form:option value=""/><form:options items="${hours}"/></form:select>
        <form:select path="durationMinutes"><form:option value=""/><form:options items="${minutes}"/></form:select></p>
    <c:forEach var="parameter" items="${jobInstance.extraParameters}">
        <p><c:out value="${parameter.key}"/> <input name="extraParameters[${parameter.key}]" value="<c:out value='${parameter.value}'/>"/></p>
    </c:forEach>
    <p><button type="submit"><spring:message code="job.save"/></button></p>
</form:form>
</body>
</html>
