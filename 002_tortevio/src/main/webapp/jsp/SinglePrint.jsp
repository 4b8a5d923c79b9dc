<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.printSingle"/></title></head>
<body>
<h1><spring:message code="action.printSingle"/></h1>
<c:if test="${not empty error}"><p id="error"><spring:message code="${error}"/></p></c:if>
<c:if test="${not empty printedItemId}"><p id="printed"><spring:message code="singlePrint.printed"/>
    <c:out value="${printedItemId}"/> <c:out value="${printedItemName}"/> (<c:out value="${printedEslModel}"/>)</p></c:if>
<form:form modelAttribute="singlePrintForm" method="post" action="${pageContext.request.contextPath}/control/SinglePrint/print">
    <p><spring:message code="printoverlay.model"/> <form:select path="eslModel" items="${eslModels}"/>
        <spring:message code="printoverlay.defaultModel"/>: <c:out value="${defaultModel}"/></p>
    <p ${printerVisible ? '' : 'hidden'}><spring:message code="printoverlay.printer"/> <form:select path="printer"><form:option value=""/><form:options items="${printers}"/></form:select></p>
    <p><spring:message code="printoverlay.itemIdOrEsl"/> <form:input path="itemOrEsl"/>
        <button type="submit"><spring:message code="printoverlay.print"/></button></p>
    <c:if test="${not empty supplementaryItemSearch}"><p id="candidates"><spring:message code="singlePrint.choose"/>
        <c:forEach var="id" items="${supplementaryItemSearch}"><button type="submit" name="supplementaryItemSearch" value="true"
            data-id="<c:out value='${id}'/>" onclick="this.form.itemOrEsl.value = this.dataset.id"><c:out value="${id}"/></button> </c:forEach></p></c:if>
</form:form>
</body>
</html>
