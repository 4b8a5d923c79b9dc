<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<c:set var="base" value="${pageContext.request.contextPath}/control/linkPL"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.linkESL"/></title></head>
<body>
<h1><spring:message code="action.linkESL"/></h1>
<p><spring:message code="link.sound.${soundEnabled}"/>, <spring:message code="link.linkPressCompulsory.${linkPressCompulsory}"/>,
    <spring:message code="link.barcodeLinkConfirmation"/>: <c:out value="${barcodeLinkConfirmation}"/></p>
<form:form id="f" modelAttribute="form" onsubmit="link(); return false;">
    <p><label><spring:message code="link.plBarcode"/> <input name="plBarcode"/></label>
        <label><spring:message code="link.itemId"/> <form:input path="itemId"/></label></p>
    <c:if test="${formConfiguration['Model'].visible}"><p><label><spring:message code="link.model"/> <select name="model"><option value=""></option>
        <c:forEach var="type" items="${eslModelMap}"><optgroup label="${type.key}">
            <c:forEach var="m" items="${type.value}"><option value="${m.id.id}"><c:out value="${m.name}"/></option></c:forEach></optgroup></c:forEach>
    </select></label></p></c:if>
    <c:if test="${formConfiguration['Position'].visible}"><p><label><spring:message code="link.linkOrder"/>
        <form:input path="linkOrder" type="number" min="-1"/></label></p></c:if>
    <c:if test="${formConfiguration['Department'].visible}"><p><label><spring:message code="link.department"/> <form:select path="department" items="${departments}" itemValue="id" itemLabel="presentation"/></label></p></c:if>
    <c:if test="${formConfiguration['Location'].visible}"><p><label><spring:message code="link.location"/> <input name="location" list="locations"/></label>
        <datalist id="locations"><c:forEach var="l" items="${locations}"><option><c:out value="${l}"/></option></c:forEach></datalist></p></c:if>
    <c:if test="${formConfiguration['Facings'].visible}"><p><label><spring:message code="link.facings"/> <input name="facings"/></label></p></c:if>
    <c:if test="${formConfiguration['Access Code'].visible}"><p><label><spring:message code="link.accessCode"/> <input name="accessCode" type="number"/></label></p></c:if>
    <p><button><spring:message code="link.link"/></button></p>
</form:form>
<table id="links">
    <tr><th><spring:message code="link.plBarcode"/></th><c:forEach var="col" items="${columnConfiguration}"><th><c:out value="${col.name}"/></th></c:forEach>
        <th><spring:message code="link.status"/></th></tr>
</table>
<script>
const texts = {<c:forEach var="s" items="${statusList}">'${s}': '<spring:message code="link.status.${s}" javaScriptEscape="true"/>', </c:forEach>};
const columns = [<c:forEach var="col" items="${columnConfiguration}">'<spring:message text="${col.name}" javaScriptEscape="true"/>', </c:forEach>];
function link() {
    fetch('${base}', {method: 'POST', body: new URLSearchParams(new FormData(document.getElementById('f')))}).then(r => r.json()).then(answer => {
        const row = document.getElementById('links').insertRow(1);
        [answer.plBarcode].concat(columns.map(c => answer[c])).forEach(v => row.insertCell().textContent = v == null ? '' : v);
        const status = row.insertCell();
        status.textContent = texts[answer.status] + (answer.items ? ': ' + answer.items.join(', ') : '');
        if (answer.linkStatusId) {
            setTimeout(() => fetch('${base}/status', {method: 'POST', body: new URLSearchParams({id: answer.linkStatusId})})
                .then(r => r.json()).then(s => status.textContent = texts[s]), 2000);
        }
    });
}
</script>
</body>
</html>
