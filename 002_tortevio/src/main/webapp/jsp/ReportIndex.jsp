<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.reports"/></title></head>
<body>
<h1><spring:message code="action.reports"/></h1>
<c:if test="${not empty error}"><p><spring:message code="${error}"/></p></c:if>
<ul>
    <c:forEach var="report" items="${reports}">
        <li><c:out value="${report}"/> <button onclick="generate('${report}', this)"><spring:message code="report.generate"/></button></li>
    </c:forEach>
</ul>
<script>
    function generate(name, button) {
        fetch('${pageContext.request.contextPath}/control/Reports/generateReport', {method: 'POST',
            headers: {'Content-Type': 'application/x-www-form-urlencoded'}, body: 'reportName=' + encodeURIComponent(name)})
            .then(function (r) { return r.text().then(function (text) { return {ok: r.ok, text: text}; }); })
            .then(function (answer) {
                var result = document.createElement(answer.ok ? 'a' : 'span');
                result.textContent = ' ' + answer.text;
                if (answer.ok) { result.href = '${pageContext.request.contextPath}/FileServlet?type=3&file=' + encodeURIComponent(answer.text); }
                button.parentNode.appendChild(result);
            });
    }
</script>
</body>
</html>
