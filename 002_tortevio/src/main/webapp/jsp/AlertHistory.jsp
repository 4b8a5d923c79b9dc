<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="alert.history.title"/></title></head>
<body>
<h1><spring:message code="alert.current.title"/></h1>
<ul id="alerts"></ul>
<h1><spring:message code="alert.history.title"/></h1>
<p><c:out value="${historySince}"/></p>
<table>
    <c:forEach var="alert" items="${alerts}">
        <tr><td><c:out value="${alert.registeredDate}"/></td><td><c:out value="${alert.severity}"/></td>
            <td><c:out value="${alert.name}"/></td><td><c:out value="${alert.description}"/></td></tr>
    </c:forEach>
</table>
<script>
    var base = '${pageContext.request.contextPath}/control/alerts';
    function show() {
        fetch(base).then(function (r) { return r.json(); }).then(function (alerts) {
            var list = document.getElementById('alerts');
            list.innerHTML = '';
            alerts.forEach(function (a) {
                var item = document.createElement('li');
                item.textContent = a.severity + ' ' + a.name + ': ' + a.description + ' ';
                if (a.url) { var link = document.createElement('a'); link.href = a.url; link.textContent = a.url; item.appendChild(link); }
                if (!a.disabled) {
                    var button = document.createElement('button');
                    button.textContent = '<spring:message code="alert.delete"/>';
                    button.onclick = function () { fetch(base + '/delete/' + a.id, {method: 'DELETE'}).then(show); };
                    item.appendChild(button);
                }
                list.appendChild(item);
            });
        });
    }
    show();
</script>
</body>
</html>
