<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control/language"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.language"/></title></head>
<body>
<h1><spring:message code="action.language"/></h1>
<c:if test="${not empty msg}"><p id="msg"><spring:message code="${msg}"/></p></c:if>
<h2><spring:message code="language.available"/></h2>
<ul><c:forEach var="lang" items="${availableLanguages}"><li><c:out value="${lang.key}: ${lang.value}"/></li></c:forEach></ul>
<h2><spring:message code="language.import"/></h2>
<form method="post" action="${base}/import" enctype="multipart/form-data">
    <select name="language"><c:forEach var="lang" items="${languages}"><option value="${lang.key}"><c:out value="${lang.value}"/></option></c:forEach></select>
    <input type="file" name="file" accept=".properties"/>
    <button><spring:message code="language.import"/></button>
</form>
<h2><spring:message code="language.export"/></h2>
<form method="post" action="${base}/export">
    <select name="language"><c:forEach var="lang" items="${availableLanguages}"><option value="${lang.key}"><c:out value="${lang.value}"/></option></c:forEach></select>
    <label><input type="radio" name="exporttype" value="all" checked/> <spring:message code="language.export.all"/></label>
    <label><input type="radio" name="exporttype" value="different"/> <spring:message code="language.export.different"/></label>
    <button><spring:message code="language.export"/></button>
</form>
<h2><spring:message code="language.delete"/></h2>
<form method="post" action="${base}/delete">
    <select name="language"><c:forEach var="lang" items="${availableLanguages}"><option value="${lang.key}"><c:out value="${lang.value}"/></option></c:forEach></select>
    <button><spring:message code="language.delete"/></button>
</form>
</body>
</html>
