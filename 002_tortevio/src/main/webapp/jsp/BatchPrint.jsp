<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control/printOverlay"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.printNew"/></title></head>
<body>
<h1><spring:message code="action.printNew"/></h1>
<p id="message"><c:if test="${not empty error}"><spring:message code="${error}"/></c:if></p>
<p><spring:message code="printoverlay.batchName"/> <input id="batchName" value="<c:out value='${batchPrintForm.batchName}'/>"/></p>
<p><spring:message code="printoverlay.model"/> <select id="eslModel"><c:forEach var="m" items="${eslModels}">
    <option ${m == batchPrintForm.eslModel ? 'selected' : ''}><c:out value="${m}"/></option></c:forEach></select>
    <spring:message code="printoverlay.defaultModel"/>: <c:out value="${defaultModel}"/></p>
<p ${printerVisible ? '' : 'hidden'}><spring:message code="printoverlay.printer"/> <select id="printer"><option></option><c:forEach var="p" items="${printers}">
    <option ${p == batchPrintForm.printer ? 'selected' : ''}><c:out value="${p}"/></option></c:forEach></select></p>
<p><spring:message code="printoverlay.itemIdOrEsl"/> <input id="itemIdOrEsl" value="<c:out value='${batchPrintForm.itemIdOrEsl}'/>"/>
    <button onclick="addItem(false)"><spring:message code="printoverlay.add"/></button></p>
<p id="candidates"><c:forEach var="id" items="${supplementaryItemSearch}"><button data-id="<c:out value='${id}'/>" onclick="addItem(true, this.dataset.id)"><c:out value="${id}"/></button> </c:forEach></p>
<table id="items">
    <tr><th></th><th><spring:message code="printoverlay.itemId"/></th><th><spring:message code="printoverlay.itemName"/></th>
        <th><spring:message code="printoverlay.model"/></th><th><spring:message code="printoverlay.copies"/></th></tr>
    <c:forEach var="i" items="${batchPrintForm.batchPrintItems}">
        <tr data-request-id="${i.requestId}"><td><input type="checkbox" ${i.selected ? 'checked' : ''}/></td><td><c:out value="${i.itemId}"/></td>
            <td><c:out value="${i.itemName}"/></td><td><c:out value="${i.model}"/></td><td><input type="number" value="${i.copies}"/></td></tr>
    </c:forEach>
</table>
<button onclick="send('/saveBatch')"><spring:message code="printoverlay.save"/></button>
<button onclick="send('/printBatch')"><spring:message code="printoverlay.print"/></button>
<button onclick="send('/deleteItems')"><spring:message code="printoverlay.delete"/></button>
<c:forEach var="key" items="${['BatchNameCannotBlank', 'printoverlayForm.property.blankitemid', 'printoverlayForm.property.buttonpart1',
        'printoverlayForm.property.buttonpart2', 'printoverlayErrorMessage.errorPrinting', 'linkErrorMessage.itemidabsent']}">
    <span id="${key}" hidden><spring:message code="${key}"/></span></c:forEach>
<script>
const value = id => document.getElementById(id).value.trim() || null;
const rows = () => [...document.querySelectorAll('#items tr[data-request-id]')];
const show = key => document.getElementById('message').textContent = key ? document.getElementById(key).textContent : '';
function form() {
    return {batchId: ${empty batchPrintForm.batchId ? 'null' : batchPrintForm.batchId}, batchName: value('batchName'), eslModel: value('eslModel'),
        printer: value('printer'), itemIdOrEsl: value('itemIdOrEsl'), editFlag: ${batchPrintForm.editFlag},
        batchPrintItems: rows().map(tr => ({selected: tr.cells[0].firstChild.checked, requestId: +tr.dataset.requestId, itemId: tr.cells[1].textContent,
            itemName: tr.cells[2].textContent, model: tr.cells[3].textContent, plLocation: ' ', copies: +tr.cells[4].firstChild.value}))};
}
const post = (path, body) => fetch('${base}' + path, {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(body)});
function addItem(searched, id) {
    if (id) document.getElementById('itemIdOrEsl').value = id;
    post('/addItem?supplementaryItemSearch=' + searched, form()).then(r => r.json().then(a => {
        const candidates = document.getElementById('candidates');
        candidates.textContent = '';
        if (!r.ok) return show(a.error);
        show('');
        if (Array.isArray(a)) return a.forEach(c => { const b = candidates.appendChild(document.createElement('button')); b.textContent = c; b.onclick = () => addItem(true, c); });
        const tr = document.getElementById('items').insertRow();
        tr.dataset.requestId = a.requestId;
        tr.innerHTML = '<td><input type="checkbox" checked/></td><td></td><td></td><td></td><td><input type="number"/></td>';
        [a.itemId, a.itemName, a.model].forEach((t, n) => tr.cells[n + 1].textContent = t);
        tr.cells[4].firstChild.value = a.copies;
        document.getElementById('itemIdOrEsl').value = '';
    }));
}
function send(path) {
    post(path, form()).then(r => !r.ok ? r.json().then(a => show(a.error))
        : path == '/deleteItems' ? rows().filter(tr => tr.cells[0].firstChild.checked).forEach(tr => tr.remove())
        : location.href = '${pageContext.request.contextPath}/control/PrintBatches');
}
</script>
</body>
</html>
