<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.posters"/></title></head>
<body>
<p><spring:message code="poster.error"/></p>
<script>
setInterval(() => fetch('${pageContext.request.contextPath}/control/poster/ping').then(r => r.ok && location.reload()), 30000);
</script>
</body>
</html>
