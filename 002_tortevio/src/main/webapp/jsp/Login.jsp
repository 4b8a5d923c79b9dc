<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="login.title"/></title></head>
<body>
<h1><spring:message code="login.title"/></h1>
<c:if test="${not empty chainLicensee}"><p><c:out value="${chainLicensee}"/></p></c:if>
<c:if test="${not empty param.messageId}">
    <p id="message"><spring:message code="login.message.${param.messageId}"/></p>
</c:if>
<form method="post" action="${pageContext.request.contextPath}/control/login">
    <p><label><spring:message code="login.username"/> <input type="text" name="username"/></label></p>
    <p><label><spring:message code="login.password"/> <input type="password" name="password"/></label></p>
    <p><label><spring:message code="login.language"/>
        <select name="language">
            <c:forEach var="language" items="${supportedLanguages}">
                <option value="${language.key}" ${language.key == defaultLanguage || (language.key == 'default' && defaultLanguage == 'C') ? 'selected' : ''}><c:out value="${language.value}"/></option>
            </c:forEach>
        </select></label></p>
    <c:if test="${rememberMe}">
        <p><label><input type="checkbox" name="remember-me"/> <spring:message code="login.rememberMe"/></label></p>
    </c:if>
    <p><button type="submit"><spring:message code="login.submit"/></button></p>
</form>
</body>
</html>
