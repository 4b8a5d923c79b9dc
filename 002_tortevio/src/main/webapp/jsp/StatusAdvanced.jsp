<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="status.advanced.title"/></title></head>
<body>
<h1><spring:message code="status.advanced.title"/></h1>
<h2><spring:message code="status.advanced.plannedUpdates"/></h2>
<table id="plannedUpdates">
    <c:forEach var="day" items="${plannedUpdatesList}">
        <tr><td><c:out value="${day.key}"/></td><td>${day.value}</td>
            <td><button onclick="details('${day.key}')"><spring:message code="status.advanced.details"/></button></td></tr>
    </c:forEach>
</table>
<pre id="details"></pre>
<h2><spring:message code="status.advanced.backups"/></h2>
<table id="backups">
    <c:forEach var="record" items="${backupJobs}">
        <tr><td><c:out value="${record.jobName}"/></td>
            <td><fmt:formatDate value="${record.startDate}" pattern="yyyy-MM-dd HH:mm:ss"/></td>
            <td><fmt:formatDate value="${record.endDate}" pattern="yyyy-MM-dd HH:mm:ss"/></td><td><c:out value="${record.status}"/></td></tr>
    </c:forEach>
</table>
<script>
    function details(date) {
        fetch('${pageContext.request.contextPath}/control/status/advanced/updateDetails?date=' + date)
            .then(function (r) { return r.text(); })
            .then(function (text) { document.getElementById('details').textContent = date + ': ' + text; });
    }
</script>
</body>
</html>
