<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}/control"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="plInfo.title"/></title></head>
<body>
<h1><spring:message code="plInfo.title"/> <c:out value="${plBarcode}"/> (<c:out value="${folder}"/>)</h1>
<table>
    <c:forEach var="e" items="${hmPLInfo}">
        <tr><th><c:out value="${fn:replace(e.key, 'i18.', '')}"/></th>
            <td><c:choose><c:when test="${fn:startsWith(e.key, 'i18.') and not empty e.value}"><spring:message code="${e.value}"/></c:when>
                <c:otherwise><c:out value="${e.value}"/></c:otherwise></c:choose></td></tr>
    </c:forEach>
    <c:forEach var="e" items="${roamInfoMap}">
        <tr><th><c:out value="${fn:replace(e.key, 'i18.', '')}"/></th>
            <td><c:choose><c:when test="${fn:startsWith(e.key, 'i18.')}"><spring:message code="${e.value}"/></c:when>
                <c:otherwise><c:out value="${e.value}"/></c:otherwise></c:choose></td></tr>
    </c:forEach>
</table>
<h2><spring:message code="plInfo.linkedItems"/></h2>
<c:forEach var="item" items="${hmItemInfo}">
    <p><c:forEach var="e" items="${item}"><c:out value="${e.key}"/>: <c:out value="${e.value}"/> </c:forEach></p>
</c:forEach>
<h2><spring:message code="plInfo.linkProperties"/></h2>
<c:forEach var="position" items="${linkProperties}">
    <p><spring:message code="plInfo.position" arguments="${position.key + 1}"/>
        <c:forEach var="p" items="${position.value}"><c:out value="${p.id.name}"/>: <c:out value="${p.value}"/> </c:forEach></p>
</c:forEach>
<h2><spring:message code="plInfo.registers"/></h2>
<c:forEach var="r" items="${registers}">
    <p><c:out value="${r.register}"/><c:if test="${r.price}"> (<spring:message code="plInfo.price"/>)</c:if>
        <c:if test="${r.imageExists}"><img src="${ctx}/eslImage/${fn:escapeXml(plBarcode)}/${r.register}" alt="${r.register}"/></c:if></p>
</c:forEach>
<p><spring:message code="plInfo.nfcUrl"/> <a href="${fn:escapeXml(nfcUrl)}"><c:out value="${nfcUrl}"/></a></p>
<form method="post" action="${ctx}/PLInfo"><input type="hidden" name="plbarcods" value="${fn:escapeXml(plBarcode)}"/><input type="hidden" name="actionIDs" value="1"/>
    <button type="submit"><spring:message code="itemInfo.print"/></button></form>
</body>
</html>
