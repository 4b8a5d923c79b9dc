<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}/control"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="itemInfo.title"/></title></head>
<body>
<h1><spring:message code="itemInfo.title"/> <c:out value="${ItemId}"/></h1>
<c:if test="${ifSaved == 'true'}"><p><spring:message code="${itemInfomationForm.completed ? 'itemInfo.saved' : 'itemInfo.notSaved'}"/></p></c:if>
<form action="${ctx}/ItemInfo" method="post">
    <input type="hidden" name="itemId1" value="${fn:escapeXml(ItemId)}"/>
    <input type="hidden" name="hItemId" value="${fn:escapeXml(ItemId)}"/>
    <table>
        <c:forEach var="info" items="${itemInfo}">
            <tr><th><c:out value="${info.columnName}"/></th>
                <td><c:choose>
                    <c:when test="${info.editable == 'YES'}">
                        <input type="hidden" name="itemPropertyName" value="${fn:escapeXml(info.columnName)}"/>
                        <input name="itemPropertyValue" value="${fn:escapeXml(info.columnValue)}"/></c:when>
                    <c:otherwise><c:out value="${empty info.formattedPrice ? info.columnValue : info.formattedPrice}"/></c:otherwise>
                </c:choose></td></tr>
        </c:forEach>
    </table>
    <c:if test="${SaveVisible == 'YES'}"><button name="buttonType" value="save"><spring:message code="itemInfo.save"/></button></c:if>
</form>
<c:if test="${not empty updateTime}">
    <p><spring:message code="itemInfo.delayedUpdates"/>
        <c:forEach var="update" items="${updateTime}">
            <c:url var="delayed" value="/control/ItemInfo"><c:param name="hItemId" value="${itemInfomationForm.itemidforUpdates}"/><c:param name="updates" value="${update.updatetime}"/></c:url>
            <a href="${delayed}"><c:out value="${update.updatetime}"/></a>
        </c:forEach></p>
</c:if>
<form method="post" action="${ctx}/${ItemInfoPrintTarget}"><input type="hidden" name="itemidforUpdates" value="${fn:escapeXml(ItemId)}"/>
    <button type="submit"><spring:message code="itemInfo.print"/></button></form>
</body>
</html>
