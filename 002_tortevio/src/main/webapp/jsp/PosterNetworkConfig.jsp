<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="poster.configure"/></title></head>
<body>
<h1><spring:message code="poster.configure"/> <c:out value="${form.hwid}"/></h1>
<c:if test="${not empty error}"><p id="error"><spring:message code="${error}"/></p></c:if>
<p><spring:message code="poster.status"/>: ${form.status}, <spring:message code="poster.ipAddress"/>: <c:out value="${form.ipAddress}"/>,
    <spring:message code="poster.lastContact"/>: <fmt:formatDate value="${form.lastContact}" pattern="yyyy-MM-dd HH:mm:ss"/></p>
<form method="post" action="${base}/posterConfig">
    <input type="hidden" name="hwid" value="<c:out value='${form.hwid}'/>"/>
    <p><spring:message code="poster.alias"/> <input name="alias" value="<c:out value='${form.alias}'/>"/> <button><spring:message code="poster.save"/></button></p>
</form>
<h2><spring:message code="poster.network"/></h2>
<form method="post" action="${base}/posterNetworkConfiguration">
    <input type="hidden" name="posterId" value="<c:out value='${form.hwid}'/>"/>
    <p><label><input type="checkbox" name="dhcp" value="true"/> DHCP</label></p>
    <p><spring:message code="poster.ipAddress"/> <input name="ipAddress"/></p>
    <p><spring:message code="poster.netmask"/> <input name="netmask"/></p>
    <p><spring:message code="poster.gateway"/> <input name="gateway"/></p>
    <p><button><spring:message code="poster.send"/></button></p>
</form>
</body>
</html>
