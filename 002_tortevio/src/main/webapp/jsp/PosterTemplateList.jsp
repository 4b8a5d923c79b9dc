<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.posterConfiguration"/></title></head>
<body>
<h1><spring:message code="action.posterConfiguration"/></h1>
<p><a href="${base}/posterDesign/edit"><spring:message code="poster.newDesign"/></a> <a href="${base}/posterSwitcher"><spring:message code="poster.newSwitcher"/></a></p>
<form method="post" action="${base}/posterDisplayed">
    <c:forEach var="list" items="${['posterDesigns', 'posterSwitchers']}">
        <h2><spring:message code="poster.${list}"/></h2>
        <table id="${list}">
            <tr><th><spring:message code="poster.name"/></th><th><spring:message code="poster.displayed"/></th><th></th></tr>
            <c:forEach var="template" items="${form[list]}" varStatus="s">
                <tr><td><c:out value="${template.name}"/></td>
                    <td><input type="hidden" name="${list}[${s.index}].id" value="${template.id}"/>
                        <input type="checkbox" name="${list}[${s.index}].displayed" value="true" ${template.displayed ? 'checked' : ''}/></td>
                    <td><a href="${base}/${list == 'posterDesigns' ? 'posterDesign/edit' : 'posterSwitcher'}?templateId=${template.id}"><spring:message code="poster.edit"/></a>
                        <a href="${base}/posterDesign/view?templateId=${template.id}"><spring:message code="poster.view"/></a></td></tr>
            </c:forEach>
        </table>
    </c:forEach>
    <p><button><spring:message code="poster.save"/></button></p>
</form>
</body>
</html>
