<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="itemprop.title"/></title></head>
<body>
<h1><spring:message code="itemprop.title"/></h1>
<c:if test="${not empty error}"><p><spring:message code="${error}"/></p></c:if>
<c:set var="flags" value="priceField,visibleInWebGui,visibleInGui,numberCustomizable,dateTime,systemDefault,position"/>
<form action="${pageContext.request.contextPath}/control/itemProperties/save" method="post" onsubmit="number(this)">
    <table>
        <tr><th><spring:message code="itemprop.remove"/></th><th>fieldName</th><th>maxLength</th><th>pfiId</th><th>history</th>
            <c:forEach var="f" items="${flags}"><th><c:out value="${f}"/></th></c:forEach></tr>
        <c:forEach var="p" items="${itemConfigForm.itemProperties}" varStatus="s">
            <tr class="property"><td><c:if test="${not p.systemDefault}"><input type="checkbox" class="remove"/></c:if></td>
                <td><input data-name="fieldName" value="${fn:escapeXml(p.fieldName)}"/></td>
                <td><input data-name="maxLength" size="5" value="${p.maxLength}"/></td>
                <td><input data-name="pfiId" size="5" value="${p.pfiId}"/></td>
                <td><input data-name="history" size="4" value="${p.history}"/></td>
                <c:forEach var="f" items="${flags}"><td><input type="checkbox" data-name="${f}" value="true" ${p[f] ? 'checked' : ''}/></td></c:forEach></tr>
        </c:forEach>
        <tr class="property new"><td><spring:message code="itemprop.new"/></td>
            <td><input data-name="fieldName" placeholder="${fn:escapeXml(newItemProperty.fieldName)}"/></td>
            <td><input data-name="maxLength" size="5" value="${newItemProperty.maxLength}"/></td>
            <td><input data-name="pfiId" size="5" value="${newItemProperty.pfiId}"/></td>
            <td><input data-name="history" size="4" value="${newItemProperty.history}"/></td>
            <c:forEach var="f" items="${flags}"><td><input type="checkbox" data-name="${f}" value="true" ${newItemProperty[f] ? 'checked' : ''}/></td></c:forEach></tr>
    </table>
    <button><spring:message code="itemprop.save"/></button>
</form>
<script>
    // Names the inputs of the rows kept itemProperties[0].x, itemProperties[1].x ...; an empty new row is left out.
    function number(form) {
        var i = 0;
        form.querySelectorAll('tr.property').forEach(function (row) {
            var removed = row.querySelector('.remove') && row.querySelector('.remove').checked;
            var empty = row.classList.contains('new') && !row.querySelector('[data-name="fieldName"]').value;
            row.querySelectorAll('[data-name]').forEach(function (input) {
                input.name = removed || empty ? '' : 'itemProperties[' + i + '].' + input.dataset.name;
                if (input.type === 'checkbox' && !removed && !empty) {
                    var marker = document.createElement('input');
                    marker.type = 'hidden';
                    marker.name = '_' + input.name;
                    form.appendChild(marker);
                }
            });
            if (!removed && !empty) { i++; }
        });
    }
</script>
</body>
</html>
