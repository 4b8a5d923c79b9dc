<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control/cloud-registration"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="cloudConfig.title"/></title></head>
<body>
<h1><spring:message code="cloudConfig.title"/></h1>
<p><spring:message code="cloudConfig.hasStoreConfiguration.${hasStoreConfiguration}"/></p>
<c:if test="${not empty param.messageKey}"><p id="messageKey"><spring:message code="cloudConfig.response.${param.messageKey}"/></p></c:if>
<c:if test="${not empty error}"><p id="error"><spring:message code="${error}"/></p></c:if>
<form method="post" action="${base}/register-server">
    <p><label><spring:message code="cloudConfig.username"/> <input type="text" name="cloudUsername"/></label></p>
    <p><label><spring:message code="cloudConfig.password"/> <input type="password" name="cloudPassword"/></label></p>
    <p><button><spring:message code="cloudConfig.register"/></button></p>
</form>
<p><button type="button" onclick="fetch('${base}/ping-server').then(r => r.text()).then(t => document.getElementById('ping').textContent = t)"><spring:message code="cloudConfig.ping"/></button>
    <span id="ping"></span></p>
</body>
</html>
