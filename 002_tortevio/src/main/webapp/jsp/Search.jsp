<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="t" uri="/WEB-INF/tortevio.tld" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}/control"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="task.search"/></title></head>
<body>
<h1><spring:message code="task.search"/></h1>
<t:navigation/>
<script>${searchJsArrays}</script>
<form action="${ctx}/Search" method="get">
    <p><input name="criteriaValue" value="${fn:escapeXml(param.criteriaValue)}"/>
        <select name="searchNumber" id="searchNumber"><option value=""><spring:message code="search.guess"/></option></select>
        <select name="modelName"><c:forEach var="m" items="${arrPLModels}"><option ${m == param.modelName ? 'selected' : ''}><c:out value="${m}"/></option></c:forEach></select>
        <spring:message code="search.pageSize"/> <input name="pageSize" size="3" value="${fn:escapeXml(param.pageSize)}"/>
        <spring:message code="search.sortColumn"/> <input name="sortColumn" size="10" value="${fn:escapeXml(param.sortColumn)}"/>
        <select name="sortDirection"><option>ASCENDING</option><option ${param.sortDirection == 'DESCENDING' ? 'selected' : ''}>DESCENDING</option></select>
        <button><spring:message code="task.search"/></button></p>
</form>
<script>
    var select = document.getElementById('searchNumber');
    [typeof itemSearches === 'undefined' ? {} : itemSearches, typeof eslSearches === 'undefined' ? {} : eslSearches].forEach(function (searches) {
        Object.keys(searches).filter(function (n) { return n !== '0'; }).forEach(function (n) {
            select.add(new Option(searches[n], n, false, n === '${searchType.searchNumber}'));
        });
    });
</script>
<c:if test="${not empty searchResults}">
    <c:set var="word" value="${searchType == 'ITEM_BY_ESLMODEL' || searchType == 'ESL_SHORT_BY_ESLMODEL' ? param.modelName : param.criteriaValue}"/>
    <p><spring:message code="search.found" arguments="${searchResults.total},${searchType}"/></p>
    <c:choose>
        <c:when test="${searchResults.search.resultType == 'ITEM'}">
            <table>
                <tr><c:forEach var="col" items="${itemSearchConfig}"><th><c:out value="${col.name}"/></th></c:forEach></tr>
                <c:forEach var="item" items="${searchResults.result}">
                    <tr><c:forEach var="col" items="${itemSearchConfig}"><td>
                        <c:choose><c:when test="${col.name == 'ITEMID'}"><a href="${ctx}/ItemInfo?hItemId=${fn:escapeXml(item.itemId)}"><c:out value="${item.itemId}"/></a></c:when>
                            <c:otherwise><c:out value="${item.itemProperties[col.name]}"/></c:otherwise></c:choose></td></c:forEach></tr>
                </c:forEach>
            </table>
        </c:when>
        <c:otherwise>
            <table>
                <tr><th></th><th>PLBARCODE</th><th>MODEL</th><th>PLSTATE</th><c:forEach var="col" items="${eslSearchConfig}"><th><c:out value="${col.name}"/></th></c:forEach></tr>
                <c:forEach var="esl" items="${searchResults.result}">
                    <tr><td><input type="checkbox" name="barcodes[]" value="${fn:escapeXml(esl.PLBARCODE)}"/></td>
                        <td><a href="${ctx}/PLInfo?hPlBarcode=${fn:escapeXml(esl.PLBARCODE)}"><c:out value="${esl.PLBARCODE}"/></a></td>
                        <td><c:out value="${esl.MODEL}"/></td><td><c:out value="${esl.PLSTATE}"/></td>
                        <c:forEach var="col" items="${eslSearchConfig}"><td><c:out value="${esl[col.name]}"/></td></c:forEach></tr>
                </c:forEach>
            </table>
            <p><c:forEach var="action" items="unlink,forceUpdate,deleteUnlinked"><button onclick="selected('${action}')"><spring:message code="search.action.${action}"/></button> </c:forEach></p>
        </c:otherwise>
    </c:choose>
    <p><c:forEach var="action" items="unlinkAll,forceUpdateAll,deleteAllUnlinked"><button onclick="sendAll('${action}')"><spring:message code="search.action.${action}"/></button> </c:forEach>
        <span id="answer"></span></p>
    <c:url var="page" value="/control/Search"><c:param name="criteriaValue" value="${param.criteriaValue}"/><c:param name="searchNumber" value="${param.searchNumber}"/>
        <c:param name="modelName" value="${param.modelName}"/><c:param name="pageSize" value="${searchResults.pageSize}"/>
        <c:param name="sortColumn" value="${sortColumn}"/><c:param name="sortDirection" value="${sortDirection}"/></c:url>
    <p><c:if test="${searchResults.page > 1}"><a href="${page}&amp;pageNo=${searchResults.page - 1}"><spring:message code="search.previous"/></a></c:if>
        <spring:message code="search.page" arguments="${searchResults.page}"/>
        <c:if test="${searchResults.page * searchResults.pageSize < searchResults.total}"><a href="${page}&amp;pageNo=${searchResults.page + 1}"><spring:message code="search.next"/></a></c:if></p>
</c:if>
<script>
    function send(action, body) {
        fetch('${ctx}/search/' + action, {method: 'POST', headers: {'Content-Type': 'application/x-www-form-urlencoded'}, body: body})
            .then(function (r) { return r.text(); }).then(function (text) { document.getElementById('answer').textContent = action + ': ' + text; });
    }
    function selected(action) {
        send(action, Array.prototype.map.call(document.querySelectorAll('input[name="barcodes[]"]:checked'),
            function (c) { return 'barcodes[]=' + encodeURIComponent(c.value); }).join('&'));
    }
    function sendAll(action) {
        send(action, 'searchNumber=${searchType.searchNumber}&searchWord=' + encodeURIComponent('${fn:escapeXml(word)}'));
    }
</script>
</body>
</html>
