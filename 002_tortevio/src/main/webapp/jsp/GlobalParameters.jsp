<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.globalParameters"/></title></head>
<body>
<h1><spring:message code="action.globalParameters"/></h1>
<form method="post" action="${pageContext.request.contextPath}/control/globalparameters">
    <table>
        <tr><th><spring:message code="globalParameters.key"/></th><th><spring:message code="globalParameters.value"/></th></tr>
        <c:forEach var="gp" items="${globalParameters}" varStatus="s">
            <tr><td><input type="text" name="globalParameters[${s.index}].key" value="<c:out value='${gp.key}'/>"/></td>
                <td><input type="text" name="globalParameters[${s.index}].value" value="<c:out value='${gp.value}'/>"/></td></tr>
        </c:forEach>
        <tr><td><input type="text" name="globalParameters[${globalParameters.size()}].key"/></td>
            <td><input type="text" name="globalParameters[${globalParameters.size()}].value"/></td></tr>
    </table>
    <p><button><spring:message code="globalParameters.save"/></button>
        <button name="refreshButton" value="true"><spring:message code="globalParameters.refresh"/></button></p>
</form>
</body>
</html>
