<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="geo.navigation.test"/></title></head>
<body>
<h1><spring:message code="geo.navigation.test"/></h1>
<p><img src="${pageContext.request.contextPath}/control/geo/widget-data/navigationGrid?floor=0&amp;format=png" alt=""/></p>
<p><spring:message code="geo.navigation.settings"/>: <span id="settings"></span></p>
<p><spring:message code="geo.navigation.route"/>: <span id="route"></span></p>
<script>
var data = '${pageContext.request.contextPath}/control/geo/widget-data/';
fetch(data + 'settings').then(r => r.text()).then(t => document.getElementById('settings').textContent = t);
fetch(data + 'navigationZones?format=json').then(r => r.text())
    .then(t => document.getElementById('route').textContent = t ? JSON.parse(t).path.map(e => e.from + '>' + e.to).join(' ') : '');
</script>
</body>
</html>
