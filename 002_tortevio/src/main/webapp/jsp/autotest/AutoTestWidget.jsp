<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="autotest.widget"/></title></head>
<body>
<h1><spring:message code="autotest.widget"/></h1>
<p><img src="${pageContext.request.contextPath}/control/geo/store-image?floor=0&amp;layer=graphical" alt=""/></p>
<p><spring:message code="geo.navigation.settings"/>: <span id="settings"></span></p>
<p><spring:message code="autotest.store"/>: <span id="store"></span></p>
<script>
var geo = '${pageContext.request.contextPath}/control/geo/';
fetch(geo + 'widget-data/settings').then(r => r.text()).then(t => document.getElementById('settings').textContent = t);
fetch(geo + 'geo-config?floor=0').then(r => r.json())
    .then(s => document.getElementById('store').textContent = s.floors.length + ' / ' + JSON.stringify(s.storeEntrances) + ' / ' + JSON.stringify(s.storeExits));
</script>
</body>
</html>
