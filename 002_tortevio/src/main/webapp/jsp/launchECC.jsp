<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="base" value="${pageContext.request.contextPath}/control/ecc"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.eslConfig"/></title></head>
<body>
<h1><spring:message code="action.eslConfig"/></h1>
<p><spring:message code="ecc.supportedVersion"/> <span id="version"></span></p>
<ul>
    <li><a href="${base}/launcher/windows"><spring:message code="ecc.launcher.windows"/></a></li>
    <li><a href="${base}/launcher/linux"><spring:message code="ecc.launcher.linux"/></a></li>
    <li><a href="${base}/launcherConfiguration"><spring:message code="ecc.launcherConfiguration"/></a></li>
</ul>
<script>
fetch('${base}/supportedVersion').then(r => r.text()).then(t => document.getElementById('version').textContent = t);
</script>
</body>
</html>
