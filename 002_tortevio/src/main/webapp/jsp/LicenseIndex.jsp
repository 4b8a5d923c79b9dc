<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control/license"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="license.title"/></title></head>
<body>
<h1><spring:message code="license.title"/></h1>
<c:if test="${not empty msg}"><p id="msg"><spring:message code="${msg}"/></p></c:if>
<c:if test="${not empty infoMsg}"><p id="infoMsg"><spring:message code="${infoMsg}"/></p></c:if>
<p><spring:message code="license.store"/>: <c:out value="${storeName}"/> (<spring:message code="license.storeId"/>: <c:out value="${storeId}"/>)</p>
<p><spring:message code="license.storeLicenseExists.${storeLicenseExists}"/></p>
<c:forEach var="list" items="${['licenseKeys', 'inactiveLicenseKeys', 'invalidLicenseKeys']}">
    <h2><spring:message code="license.list.${list}"/></h2>
    <table>
        <tr><th><spring:message code="license.id"/></th><th><spring:message code="license.licensee"/></th>
            <th><spring:message code="license.storeId"/></th><th><spring:message code="license.chainId"/></th>
            <th><spring:message code="license.expiryDate"/></th><th></th></tr>
        <c:forEach var="key" items="${requestScope[list]}">
            <tr><td><c:out value="${key.licenseId}"/></td><td><c:out value="${key.licensee}"/></td>
                <td><c:out value="${key.storeId}"/></td><td><c:out value="${key.chainId}"/></td>
                <td><c:out value="${key.expiryDate}"/></td>
                <td><button type="button" onclick="details(${key.licenseId})"><spring:message code="license.details"/></button>
                    <form method="post" action="${base}/delete/${key.licenseId}"><button><spring:message code="license.delete"/></button></form></td></tr>
        </c:forEach>
    </table>
</c:forEach>
<pre id="details"></pre>
<h2><spring:message code="license.add"/></h2>
<form method="post" action="${base}/add" enctype="multipart/form-data">
    <p><label><spring:message code="license.text"/><br><textarea name="license" rows="4" cols="60"></textarea></label></p>
    <p><label><spring:message code="license.file"/> <input type="file" name="file"/></label></p>
    <p><label><spring:message code="license.chainId"/> <input type="text" name="chainId"/></label></p>
    <p><button><spring:message code="license.add"/></button></p>
</form>
<c:if test="${not storeLicenseExists}">
    <form method="post" action="${base}/requestStoreLicense"><button><spring:message code="license.requestStoreLicense"/></button></form>
</c:if>
<form method="post" action="${base}/removeAll"><button><spring:message code="license.removeAll"/></button></form>
<script>
function details(id) {
    fetch('${base}/' + id).then(r => r.text()).then(t => document.getElementById('details').textContent = t);
}
</script>
</body>
</html>
