<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control/StoreConfiguration"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.storeConfiguration"/></title></head>
<body>
<h1><spring:message code="action.storeConfiguration"/></h1>
<form method="post" action="${base}">
    <c:forEach var="field" items="${['storeName', 'zipCode', 'city', 'country']}">
        <p><label><spring:message code="storeConfig.${field}"/> <input type="text" name="${field}" value="<c:out value='${storeInformation[field]}'/>"/></label></p>
    </c:forEach>
    <p><label><input type="checkbox" name="statisticsEnabled" value="true" ${storeInformation.statisticsEnabled ? 'checked' : ''}/>
        <input type="hidden" name="_statisticsEnabled"/> <spring:message code="storeConfig.statisticsEnabled"/></label></p>
    <table>
        <tr><th><spring:message code="storeConfig.day"/></th><th><spring:message code="storeConfig.openingTime"/></th><th><spring:message code="storeConfig.closingTime"/></th></tr>
        <c:forEach var="hours" items="${storeInformation.businessHours}" varStatus="s">
            <tr><td><c:out value="${hours.day}"/><input type="hidden" name="businessHours[${s.index}].day" value="${hours.day}"/></td>
                <td><input type="text" name="businessHours[${s.index}].openingTime" value="<c:out value='${hours.openingTime}'/>"/></td>
                <td><input type="text" name="businessHours[${s.index}].closingTime" value="<c:out value='${hours.closingTime}'/>"/></td></tr>
        </c:forEach>
    </table>
    <p><button><spring:message code="storeConfig.save"/></button></p>
</form>
<h2><spring:message code="storeConfig.security"/></h2>
<form onsubmit="return send(this, 'local')">
    <p><label><spring:message code="storeConfig.registrationKey"/> <input type="text" name="registrationKey"/></label>
        <button><spring:message code="storeConfig.registerLocal"/></button></p>
</form>
<form onsubmit="return send(this, 'remote')">
    <p><label><spring:message code="storeConfig.securityUsername"/> <input type="text" name="securityUsername"/></label>
        <label><spring:message code="storeConfig.securityPassword"/> <input type="password" name="securityPassword"/></label>
        <button><spring:message code="storeConfig.registerRemote"/></button></p>
</form>
<p id="securityAnswer"></p>
<script>
function send(form, kind) {
    fetch('${base}/security/' + kind, {method: 'POST', body: new URLSearchParams(new FormData(form))})
        .then(r => r.text()).then(t => document.getElementById('securityAnswer').textContent = t);
    return false;
}
</script>
</body>
</html>
