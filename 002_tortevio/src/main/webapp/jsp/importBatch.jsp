<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="printBatches.import"/></title></head>
<body>
<h1><spring:message code="printBatches.import"/></h1>
<c:if test="${not empty error}"><p id="error"><spring:message code="${error}"/><c:out value="${error2}"/></p></c:if>
<form method="post" enctype="multipart/form-data" action="${pageContext.request.contextPath}/control/importBatch">
    <p><spring:message code="printoverlay.batchName"/> <input name="batchName" value="<c:out value='${form.batchName}'/>"/></p>
    <p><spring:message code="printoverlay.model"/> <select name="model"><c:forEach var="m" items="${eslModels}">
        <option value="${m.id.id}" ${m.id.id == form.model.id.id ? 'selected' : ''}><c:out value="${m.name}"/></option></c:forEach></select></p>
    <p><spring:message code="importBatch.itemId"/> <input name="itemIDStatPos" value="${form.itemIDStatPos}"/> <input name="itemIDLength" value="${form.itemIDLength}"/></p>
    <p><label><input type="checkbox" name="numOfCopiesExist" value="true" ${form.numOfCopiesExist ? 'checked' : ''}/> <spring:message code="importBatch.copies"/></label>
        <input name="numOfCopyiesStatPos" value="${form.numOfCopyiesStatPos}"/> <input name="numOfCopyiesLength" value="${form.numOfCopyiesLength}"/></p>
    <p><input type="file" name="importBatchFile"/> <button type="submit"><spring:message code="importBatch.import"/></button></p>
</form>
</body>
</html>
