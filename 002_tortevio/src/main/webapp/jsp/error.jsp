<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="global.genericUnknownError"/></title></head>
<body>
<p id="error"><spring:message code="global.genericUnknownError"/></p>
</body>
</html>
