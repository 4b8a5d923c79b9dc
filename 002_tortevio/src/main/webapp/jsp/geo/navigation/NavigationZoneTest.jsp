<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="geo.navigation.zoneTest"/></title></head>
<body>
<h1><spring:message code="geo.navigation.zoneTest"/></h1>
<p><img src="${pageContext.request.contextPath}/control/geo/widget-data/navigationZones?floor=0&amp;format=png" alt=""/></p>
<p><spring:message code="geo.navigation.zones"/>:</p>
<ul id="zones"></ul>
<script>
fetch('${pageContext.request.contextPath}/control/geo/widget-data/navigationZones?format=json').then(r => r.text()).then(t => {
    (t ? JSON.parse(t).zones : []).forEach(z => {
        var li = document.createElement('li');
        li.textContent = z.id + ': ' + z.size + ' px, (' + z.center.x + ', ' + z.center.y + ') > ' + z.neighbours.join(', ');
        document.getElementById('zones').appendChild(li);
    });
});
</script>
</body>
</html>
