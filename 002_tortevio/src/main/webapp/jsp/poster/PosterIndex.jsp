<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.posters"/></title><meta http-equiv="refresh" content="30"></head>
<body>
<h1><c:out value="${hwid}"/></h1>
<p><spring:message code="poster.waiting"/></p>
</body>
</html>
