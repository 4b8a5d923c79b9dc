<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.statusSimple"/></title></head>
<body>
<h1><spring:message code="action.statusSimple"/></h1>
<p><spring:message code="status.simple.speed"/>: <c:out value="${currentSpeedLimit}"/></p>
<p><spring:message code="status.workload"/>: <span id="workload"></span></p>
<h2><spring:message code="status.simple.itemUpdates"/></h2>
<table id="itemUpdates">
    <c:forEach var="day" items="${itemUpdatesList}">
        <tr><td><c:out value="${day.key}"/></td><td>${day.value}</td></tr>
    </c:forEach>
</table>
<script>
    fetch('${pageContext.request.contextPath}/control/status/simple/workload')
        .then(function (r) { return r.text(); })
        .then(function (text) { document.getElementById('workload').textContent = text; });
</script>
</body>
</html>
