<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.printConfig"/></title></head>
<body>
<h1><spring:message code="action.printConfig"/></h1>
<form method="post" action="${pageContext.request.contextPath}/control/printConfiguration">
    <p><spring:message code="printConfig.defaultBatchName"/> <input name="defaultBatchPrefix" value="<c:out value='${form.defaultBatchPrefix}'/>"/>
        <input name="defaultBatchSuffix" value="<c:out value='${form.defaultBatchSuffix}'/>"/>
        <label><input type="checkbox" name="printerVisible" value="true" ${form.printerVisible ? 'checked' : ''}/> <spring:message code="printConfig.printerVisible"/></label></p>
    <p><spring:message code="printConfig.autoPrintBatch"/> <input name="autoPrintBatchPrefix" value="<c:out value='${form.autoPrintBatchPrefix}'/>"/>
        <input name="autoPrintBatchSuffix" value="<c:out value='${form.autoPrintBatchSuffix}'/>"/>
        <label><input type="checkbox" name="changedOverlays" value="true" ${form.changedOverlays ? 'checked' : ''}/> <spring:message code="printConfig.changedOverlays"/></label></p>
    <p><spring:message code="printConfig.pfiPrintBatch"/> <input name="pfiPrintBatchPrefix" value="<c:out value='${form.pfiPrintBatchPrefix}'/>"/>
        <input name="pfiPrintBatchSuffix" value="<c:out value='${form.pfiPrintBatchSuffix}'/>"/>
        <label><input type="checkbox" name="autoPFIPrint" value="true" ${form.autoPFIPrint ? 'checked' : ''}/> <spring:message code="printConfig.autoPFIPrint"/></label></p>
    <table id="hosts">
        <tr><th><spring:message code="printConfig.host"/></th><th><spring:message code="printConfig.department"/></th><th><spring:message code="printoverlay.printer"/></th>
            <th><spring:message code="printConfig.sticker"/></th><th><spring:message code="printoverlay.model"/></th></tr>
        <c:forEach var="i" begin="0" end="${fn:length(form.hosts)}"><c:set var="host" value="${form.hosts[i]}"/>
            <tr><td><input name="hosts[${i}].hostName" value="<c:out value='${host.hostName}'/>"/></td>
                <td><select name="hosts[${i}].linkDepartment"><option></option><c:forEach var="d" items="${departments}">
                    <option ${d == host.linkDepartment ? 'selected' : ''}><c:out value="${d}"/></option></c:forEach></select></td>
                <td><select name="hosts[${i}].printer"><option></option><c:forEach var="p" items="${printers}">
                    <option ${p == host.printer ? 'selected' : ''}><c:out value="${p}"/></option></c:forEach></select></td>
                <td><select name="hosts[${i}].stickerSize"><option></option><c:forEach var="s" items="${stickers}">
                    <option value="${s.id}" ${s.id == host.stickerSize.id ? 'selected' : ''}><c:out value="${s.name}"/></option></c:forEach></select></td>
                <td><select name="hosts[${i}].modelId"><option value="0"></option><c:forEach var="m" items="${eslModels}">
                    <option value="${m.id.id}" ${m.id.id == host.modelId ? 'selected' : ''}><c:out value="${m.name}"/></option></c:forEach></select></td></tr>
        </c:forEach>
    </table>
    <button type="submit"><spring:message code="printoverlay.save"/></button>
</form>
</body>
</html>
