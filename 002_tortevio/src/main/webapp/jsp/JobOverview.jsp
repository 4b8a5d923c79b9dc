<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control/job"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="job.overview.title"/></title></head>
<body>
<h1><spring:message code="job.overview.title"/></h1>
<c:if test="${not empty message}"><p id="message"><spring:message code="${message}"/></p></c:if>
<p><spring:message code="job.types"/>:
    <c:forEach var="jobType" items="${jobTypes}"><c:out value="${jobType.type}"/><c:if test="${!jobType.enabled}"> (<spring:message code="job.disabled"/>)</c:if>; </c:forEach></p>
<p><a href="${base}/new"><spring:message code="job.new"/></a></p>
<form method="post" action="${base}/overview">
    <table id="jobs">
        <tr><th></th><th><spring:message code="job.name"/></th><th><spring:message code="job.type"/></th>
            <th><spring:message code="job.enabled"/></th><th><spring:message code="job.start"/></th>
            <th><spring:message code="job.frequency"/></th><th><spring:message code="job.duration"/></th>
            <th><spring:message code="job.lastRun"/></th><th></th></tr>
        <c:forEach var="job" items="${scheduledJobs}">
            <tr><td><input type="checkbox" name="scheduledJobIds" value="${job.id}"/></td>
                <td><a href="${base}/edit/${job.id}"><c:out value="${job.name}"/></a></td>
                <td><c:out value="${job.type}"/></td><td>${job.enabled}</td>
                <td><fmt:formatDate value="${job.startDate}" pattern="yyyy-MM-dd HH:mm"/></td>
                <td><c:set var="frequency" value="${fn:substringAfter(job.frequency['class'].simpleName, 'Frequency')}"/><c:out value="${frequency}"/>
                    <c:if test="${frequency == 'Interval'}">${job.frequency.intervalInMinutes} min</c:if>
                    <c:if test="${frequency == 'Weekly'}"><c:forEach var="day" items="${job.frequency.daysInWeek}">${daysInWeek[day]} </c:forEach></c:if>
                    <c:if test="${frequency == 'Monthly'}"><c:forEach var="day" items="${job.frequency.daysInMonth}">${daysInMonth[day]} </c:forEach></c:if></td><td>${job.durationInMinutes}</td>
                <td><fmt:formatDate value="${job.lastRun}" pattern="yyyy-MM-dd HH:mm:ss"/></td>
                <td><button type="submit" formaction="${base}/run?jobId=${job.id}"><spring:message code="job.run"/></button></td></tr>
        </c:forEach>
    </table>
    <button type="submit" name="remove"><spring:message code="job.remove"/></button>
    <button type="submit" name="copy"><spring:message code="job.copy"/></button>
</form>
<h2><spring:message code="job.history"/></h2>
<table id="history">
    <tr><th><spring:message code="job.name"/></th><th><spring:message code="job.type"/></th><th><spring:message code="job.start"/></th>
        <th><spring:message code="job.end"/></th><th><spring:message code="job.status"/></th></tr>
    <c:forEach var="record" items="${scheduledJobHistory}">
        <tr><td><c:out value="${record.jobName}"/></td><td><c:out value="${record.jobType}"/></td>
            <td><fmt:formatDate value="${record.startDate}" pattern="yyyy-MM-dd HH:mm:ss"/></td>
            <td><fmt:formatDate value="${record.endDate}" pattern="yyyy-MM-dd HH:mm:ss"/></td><td><c:out value="${record.status}"/></td></tr>
    </c:forEach>
</table>
</body>
</html>
