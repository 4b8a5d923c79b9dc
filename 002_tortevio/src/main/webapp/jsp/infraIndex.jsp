<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="m" value="${pricerMsgResources}"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.infra"/></title></head>
<body>
<h1><spring:message code="action.infra"/></h1>
<c:if test="${not empty warning}"><p id="warning"><spring:message code="${warning}" arguments="${warningParam}" argumentSeparator=";"/></p></c:if>
<p id="answer"></p>
<h2>${m['BaseStationForm.title']}</h2>
<p>${m['BaseStationForm.types']}: <c:forEach var="type" items="${basestationTypes}"><c:out value="${type}"/> </c:forEach></p>
<table id="basestations">
    <tr><th>${m['BaseStationForm.name']}</th><th>${m['BaseStationForm.address']}</th><th>${m['BaseStationForm.alias']}</th>
        <th>${m['BaseStationForm.lastCommand']}</th><th></th></tr>
    <c:forEach var="bs" items="${basestations}">
        <tr><td><c:out value="${bs.name}"/></td><td><c:out value="${bs.address.address}"/></td><td><c:out value="${bs.alias}"/></td>
            <td><c:if test="${not empty bs.lastCommand}">${m['BaseStationState.' += bs.lastCommand]}</c:if></td>
            <td><button onclick="send('rebootBasestation', {bsName: '${bs.name}'})">${m['button.reboot']}</button>
                <button onclick="send('infraHeavy', {bsName: '${bs.name}'})">${m['button.infraHeavy']}</button>
                <button onclick="send('removeBasestation', {bsName: '${bs.name}'})">${m['button.remove']}</button></td></tr>
    </c:forEach>
</table>
<form>
    ${m['BaseStationForm.name']} <input name="bsName"/> ${m['BaseStationForm.address']} <input name="bsAddress"/>
    ${m['BaseStationForm.alias']} <input name="bsAlias"/>
    <button type="button" onclick="send('basestation', this.form)">${m['button.add']}</button>
    <button type="button" onclick="send('basestation', this.form, 'PUT')">${m['button.edit']}</button>
</form>
<h2>${m['Transceivers.title']}</h2>
<table id="transceivers">
    <tr><th>${m['Transceivers.basestation']}</th><th>${m['Transceivers.port']}</th><th>${m['Transceivers.cable']}</th>
        <th>${m['Transceivers.hwid']}</th><th>${m['Transceivers.location']}</th><th></th></tr>
    <c:forEach var="trx" items="${transceivers}">
        <tr data-hwid="<c:out value="${trx.hwid}"/>"><td><c:out value="${trx.basestation}"/></td><td>${trx.address.portNo}</td>
            <td>${trx.address.cableIndex}</td><td><c:out value="${trx.hwid}"/></td>
            <td><input name="x" size="4" value="${trx.location.position.x}"/> <input name="y" size="4" value="${trx.location.position.y}"/></td>
            <td><button onclick="send('removeTrx', {bsName: '${trx.basestation}', portNum: ${trx.address.portNo},
                    cableIndex: ${trx.address.cableIndex}, hwid: this.closest('tr').dataset.hwid})">${m['button.remove']}</button></td></tr>
    </c:forEach>
</table>
<button onclick="saveLocations()">${m['button.save']}</button>
<h2>${m['linkDepartment.title']}</h2>
<table id="linkDepartments">
    <tr><th>${m['linkDepartment.id']}</th><th>${m['linkDepartment.alias']}</th><th>${m['linkDepartment.backoffice']}</th>
        <th>${m['linkDepartment.transceivers']}</th></tr>
    <c:forEach var="ld" items="${linkDepartments}">
        <tr><td><input name="id" value="<c:out value="${ld.id}"/>"/></td><td><input name="alias" value="<c:out value="${ld.alias}"/>"/></td>
            <td><input type="checkbox" name="backoffice" ${ld.backoffice ? 'checked' : ''}/></td>
            <td><input name="trx" value="<c:forEach var="t" items="${ld.trxSet}">${t.address.portNo}-${t.address.cableIndex} </c:forEach>"/></td></tr>
    </c:forEach>
    <tr><td><input name="id"/></td><td><input name="alias"/></td><td><input type="checkbox" name="backoffice"/></td><td><input name="trx"/></td></tr>
</table>
<button onclick="saveLinkDepartments()">${m['button.save']}</button>
<script>
    var base = '${pageContext.request.contextPath}/control/infra/';
    var msg = {<c:forEach var="e" items="${m}">'${e.key}': '<spring:escapeBody javaScriptEscape="true">${e.value}</spring:escapeBody>', </c:forEach>};
    function show(text) {
        var key = text;
        try { var a = JSON.parse(text); if (a && 'status' in a) { key = a.status === null ? 'notSaved' : a.status || 'saved'; } } catch (e) {}
        document.getElementById('answer').textContent = (msg['BaseStationForm.' + key] || msg['linkDepartment.' + key] || '') + ' ' + text;
    }
    function send(path, data, method) {
        var params = new URLSearchParams(data instanceof HTMLFormElement ? new FormData(data) : data);
        fetch(base + path + '?' + params, {method: method || 'POST'}).then(function (r) { return r.text(); }).then(show);
    }
    function saveLocations() {
        var locations = {};
        document.querySelectorAll('#transceivers tr[data-hwid]').forEach(function (row) {
            var x = row.querySelector('[name=x]').value, y = row.querySelector('[name=y]').value;
            locations[row.dataset.hwid] = {position: x && y ? {x: +x, y: +y} : null};
        });
        fetch(base + 'transceiverLocations', {method: 'POST', headers: {'Content-Type': 'application/json'},
            body: JSON.stringify(locations)}).then(function (r) { show(r.ok ? 'saved' : String(r.status)); });
    }
    function saveLinkDepartments() {
        var params = new URLSearchParams();
        document.querySelectorAll('#linkDepartments tr').forEach(function (row) {
            var id = row.querySelector('[name=id]');
            if (!id || !id.value) { return; }
            params.append(id.value + '-alias', row.querySelector('[name=alias]').value);
            if (row.querySelector('[name=backoffice]').checked) { params.append(id.value + '-backoffice', 'on'); }
            row.querySelector('[name=trx]').value.split(/[\s,]+/).filter(Boolean).forEach(function (t) { params.append(id.value + '-' + t, 'on'); });
        });
        fetch(base + 'linkDepartments', {method: 'POST', body: params}).then(function (r) { return r.text(); }).then(show);
    }
</script>
</body>
</html>
