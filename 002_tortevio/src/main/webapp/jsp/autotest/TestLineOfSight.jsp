<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="autotest.lineOfSight"/></title></head>
<body>
<h1><spring:message code="autotest.lineOfSight"/></h1>
<form id="line">
    <label>x1 <input type="number" name="x1" value="0"/></label> <label>y1 <input type="number" name="y1" value="0"/></label>
    <label>x2 <input type="number" name="x2" value="0"/></label> <label>y2 <input type="number" name="y2" value="0"/></label>
    <button type="submit"><spring:message code="autotest.lineOfSight.check"/></button>
</form>
<p id="answer"></p>
<script>
document.getElementById('line').onsubmit = function (e) {
    e.preventDefault();
    var f = new FormData(this), x1 = +f.get('x1'), y1 = +f.get('y1'), x2 = +f.get('x2'), y2 = +f.get('y2');
    fetch('${pageContext.request.contextPath}/control/geo/widget-data/navigationGrid?floor=0&format=json').then(r => r.json()).then(grid => {
        var steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1), 1), free = true;
        for (var i = 0; i <= steps; i++) {
            var row = grid[Math.round(y1 + (y2 - y1) * i / steps)] || [];
            free = free && row[Math.round(x1 + (x2 - x1) * i / steps)] === 1;
        }
        document.getElementById('answer').textContent = free ? '<spring:message code="autotest.lineOfSight.free"/>' : '<spring:message code="autotest.lineOfSight.blocked"/>';
    });
};
</script>
</body>
</html>
