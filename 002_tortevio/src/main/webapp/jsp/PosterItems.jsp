<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="page" value="${posterItemsPage}"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="poster.items"/></title></head>
<body>
<h1><spring:message code="poster.items"/> <c:out value="${page.posterId}"/> <c:out value="${page.posterConfiguration.alias}"/></h1>
<c:if test="${page.hasErrors}"><p id="error"><spring:message code="poster.itemErrors"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/control/posterItems" onsubmit="renumber(this)">
    <input type="hidden" name="posterId" value="<c:out value='${page.posterId}'/>"/>
    <p><spring:message code="poster.model"/> <select name="currentModel"><option value="0"></option>
        <c:forEach var="m" items="${page.posterModels}"><option value="${m.id.id}" ${m.id.id == posterItemsForm.currentModel ? 'selected' : ''}><c:out value="${m.name}"/></option></c:forEach></select></p>
    <table id="items">
        <tr><th><spring:message code="poster.itemId"/></th><th><spring:message code="poster.visible"/></th>
            <c:forEach var="column" items="${page.pageConfiguration}"><th>${column.name}</th></c:forEach></tr>
        <c:forEach var="item" items="${page.posterItems}">
            <tr class="item"><td><input data-f="itemId" value="<c:out value='${item.itemId}'/>"/>${item.hasError ? '!' : ''}</td>
                <td><input type="checkbox" data-f="visible" value="true" ${item.visible ? 'checked' : ''}/></td>
                <c:forEach var="column" items="${page.pageConfiguration}"><td><c:out value="${item.itemProperties[column.name]}"/></td></c:forEach></tr>
        </c:forEach>
        <tr class="item"><td><input data-f="itemId"/></td><td><input type="checkbox" data-f="visible" value="true" checked/></td></tr>
    </table>
    <p><button><spring:message code="poster.save"/></button></p>
</form>
<script>
// Items left without an id are dropped; the others are numbered as the form binds them.
function renumber(form) {
    let i = 0;
    for (const row of form.querySelectorAll('tr.item')) {
        if (!row.querySelector('[data-f=itemId]').value) { row.remove(); continue; }
        for (const input of row.querySelectorAll('input')) input.name = 'posterItems[' + i + '].' + input.dataset.f;
        i++;
    }
}
</script>
</body>
</html>
