<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control/posterSwitcher"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="poster.switcher"/></title></head>
<body>
<h1><spring:message code="poster.switcher"/></h1>
<form id="switcher" onsubmit="send('save', new URLSearchParams([...new FormData(this)].filter(e => e[1] || e[0] == 'name'))); return false">
    <input type="hidden" name="id" value="${posterSwitcher.id}"/><input type="hidden" name="modelId" value="${posterSwitcher.modelId}"/>
    <p><spring:message code="poster.name"/> <input name="name" value="<c:out value='${posterSwitcher.name}'/>"/></p>
    <table id="rules">
        <tr><th><spring:message code="poster.threshold"/></th><th><spring:message code="poster.design"/></th></tr>
        <c:forEach var="rule" items="${posterSwitcher.templateRules}" varStatus="s">
            <tr><td><input name="templateRules[${s.index}].threshold" value="${rule.threshold}"/></td>
                <td><select name="templateRules[${s.index}].templateId"><c:forEach var="d" items="${posterDesigns}">
                    <option value="${d.key}" ${d.key == rule.templateId ? 'selected' : ''}><c:out value="${d.value}"/></option></c:forEach></select></td></tr>
        </c:forEach>
        <tr><td><input name="templateRules[${posterSwitcher.templateRules.size()}].threshold"/></td>
            <td><select name="templateRules[${posterSwitcher.templateRules.size()}].templateId"><option></option><c:forEach var="d" items="${posterDesigns}">
                <option value="${d.key}"><c:out value="${d.value}"/></option></c:forEach></select></td></tr>
    </table>
    <p><button><spring:message code="poster.save"/></button></p>
</form>
<form onsubmit="send('delete', new URLSearchParams({templateId: ${posterSwitcher.id}})); return false"><button><spring:message code="poster.delete"/></button></form>
<p id="answer"></p>
<script>
function send(path, body) {
    fetch('${base}/' + path, {method: 'POST', body: body}).then(r => r.json()).then(r => r.redirect ? location = r.redirect : answer.textContent = r.status);
}
</script>
</body>
</html>
