<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control/unLinkPL"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.unlinkESL"/></title></head>
<body>
<h1><spring:message code="action.unlinkESL"/></h1>
<p><spring:message code="link.sound.${soundEnabled}"/></p>
<form id="f" onsubmit="unlink(); return false;">
    <p><label><spring:message code="link.plBarcode"/> <input name="plBarcode" onchange="multi()"/></label> <span id="model"></span></p>
    <p id="department" hidden><label><spring:message code="link.department"/> <select name="department"><option value=""></option></select></label></p>
    <p><label><spring:message code="link.linkOrder"/> <select name="linkOrder"><option value="-1"><spring:message code="unlink.allPositions"/></option></select></label></p>
    <p><button><spring:message code="unlink.unlink"/></button></p>
</form>
<table id="unlinks">
    <tr><th><spring:message code="link.plBarcode"/></th><th><spring:message code="link.itemId"/></th>
        <th><spring:message code="unlink.itemName"/></th><th><spring:message code="link.status"/></th></tr>
</table>
<script>
const texts = {<c:forEach var="s" items="${statusList}">'${s}': '<spring:message code="unlink.status.${s}" javaScriptEscape="true"/>', </c:forEach>};
const f = document.getElementById('f');
fetch('${base}/departments').then(r => r.json()).then(d => {
    document.getElementById('department').hidden = !d.allowSelection;
    if (d.allowSelection) {
        f.department.length = 0;
        d.departments.forEach(x => f.department.add(new Option(x.presentation, x.id, false, x.id == d.defaultSelected)));
    }
});
function multi() {
    fetch('${base}/multi?' + new URLSearchParams({plBarcode: f.plBarcode.value})).then(r => r.text()).then(t => {
        const m = t ? JSON.parse(t) : null;
        document.getElementById('model').textContent = m ? m.modelName : '';
        f.linkOrder.length = 1;
        if (m && m.multi) m.linkOrder.forEach(p => f.linkOrder.add(new Option(p + 1, p)));
    });
}
function unlink() {
    fetch('${base}/ajax', {method: 'POST', body: new URLSearchParams(new FormData(f))}).then(r => r.json()).then(u => {
        const row = document.getElementById('unlinks').insertRow(1);
        [u.barcode, u.itemId, u.itemName, texts[u.status]].forEach(v => row.insertCell().textContent = v == null ? '' : v);
        multi();
    });
}
</script>
</body>
</html>
