<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="control" value="${pageContext.request.contextPath}/control"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.printBatches"/></title></head>
<body>
<h1><spring:message code="action.printBatches"/></h1>
<p id="message"></p>
<p><c:if test="${formConfiguration.CreateNewBatch.visible}"><a href="${control}/printOverlay"><spring:message code="printBatches.new"/></a> </c:if>
    <c:if test="${formConfiguration.ImportBatch.visible}"><a href="${control}/importBatch"><spring:message code="printBatches.import"/></a></c:if></p>
<table id="batches">
    <tr><th></th><th><spring:message code="printoverlay.batchName"/></th><th><spring:message code="printBatches.state"/></th>
        <th><spring:message code="printBatches.date"/></th><th><spring:message code="printoverlay.model"/></th><th><spring:message code="printoverlay.copies"/></th></tr>
    <c:forEach var="batch" items="${batches}">
        <c:url var="edit" value="/control/printOverlay/EditBatches"><c:param name="batchId" value="${batch.batchId}"/><c:param name="sBatchName" value="${batch.batchName}"/></c:url>
        <tr><td><input type="checkbox" name="batchId" value="${batch.batchId}" ${batch.selected ? 'checked' : ''}/></td><td><a href="${edit}"><c:out value="${batch.batchName}"/></a></td>
            <td>${batch.printStatus}</td><td><fmt:formatDate value="${batch.date}" pattern="yyyy-MM-dd HH:mm"/></td>
            <td><c:out value="${batch.model}"/></td><td>${batch.noOfOverlays}</td></tr>
    </c:forEach>
</table>
<p><spring:message code="printBatches.changedModel"/> <select id="changedModel"><option value=""></option>
    <c:forEach var="m" items="${eslModels}"><option><c:out value="${m}"/></option></c:forEach></select>
    <button onclick="send('/print')"><spring:message code="printoverlay.print"/></button>
    <button onclick="send('/delete')"><spring:message code="printoverlay.delete"/></button></p>
<span id="failed" hidden><spring:message code="global.genericUnknownError"/></span>
<script>
function send(path) {
    const body = new URLSearchParams();
    document.querySelectorAll('input[name=batchId]:checked').forEach(c => body.append('batchIds[]', c.value));
    body.append('changedModel', document.getElementById('changedModel').value);
    fetch('${control}/PrintBatches' + path, {method: 'POST', body: body}).then(r => r.text()).then(t => t == 'SUCCESS' ? location.reload()
        : document.getElementById('message').textContent = document.getElementById('failed').textContent);
}
</script>
</body>
</html>
