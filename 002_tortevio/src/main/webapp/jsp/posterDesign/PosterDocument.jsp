<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control/posterDesign"/>
<!DOCTYPE html>
<html>
<head><title><c:out value="${posterTemplate.name}"/></title><link rel="stylesheet" href="${base}/fonts/fonts.css"></head>
<body>
<textarea id="content" rows="8" cols="80" ${editorMode ? '' : 'hidden'}><c:out value="${posterTemplate.content}"/></textarea>
<div id="poster"></div>
<c:if test="${editorMode}">
    <h1><spring:message code="poster.editor"/></h1>
    <p><spring:message code="poster.name"/> <input id="name" value="<c:out value='${posterTemplate.name}'/>"/>
        <button onclick="save()"><spring:message code="poster.save"/></button>
        <button onclick="send('delete', new URLSearchParams({templateId: ${posterTemplate.id + 0}}))"><spring:message code="poster.delete"/></button>
        <span id="answer"></span></p>
    <p><spring:message code="poster.placeholders"/>: <c:forEach var="p" items="${itemProperties}">[${p}] </c:forEach>
        <c:forEach var="g" items="${globalParameters}">[<c:out value="${g.key}"/>] = <c:out value="${g.value}"/> </c:forEach></p>
    <p><spring:message code="poster.fonts"/>: <c:forEach var="f" items="${posterFonts}"><span style="font-family: '${f.fontName}'"><c:out value="${f.fontName}"/></span> (<c:out value="${f.fileName}"/>) </c:forEach></p>
    <p><spring:message code="poster.preview"/> <select id="posterId"><c:forEach var="p" items="${posters}"><option value="<c:out value='${p.key}'/>"><c:out value="${p.value}"/></option></c:forEach></select>
        <button onclick="fetch('${base}/itemsOnPoster/' + posterId.value).then(r => r.json()).then(ids => items.value = ids.join(','))"><spring:message code="poster.items"/></button>
        <input id="items"/> <button onclick="poll('none', items.value.split(',').map(i => 'item=' + encodeURIComponent(i)).join('&'))"><spring:message code="poster.view"/></button></p>
    <p><spring:message code="poster.images"/>: <c:out value="${imageRoot}"/> <span id="image"></span></p>
    <div id="tree" onclick="pick(event)"></div>
    <form onsubmit="send('uploadImage', new FormData(this)); return false"><input type="file" name="image"/>
        <spring:message code="poster.subfolder"/> <input name="subfolder"/> <button><spring:message code="poster.uploadImage"/></button></form>
    <form onsubmit="send('uploadFont', new FormData(this)); return false"><input type="file" name="font"/> <button><spring:message code="poster.uploadFont"/></button></form>
</c:if>
<p><c:out value="${posterId} ${posterVersion} ${switcherId}"/></p>
<script>
const base = '${base}';
function render(items) {
    const text = content.value;
    poster.innerHTML = (items.length ? items : [[]]).map(item => item.reduce((t, p) =>
        t.split('[' + p.propertyName + ']').join(p.priceField && !isNaN(p.propertyValue) ? Number(p.propertyValue).toFixed(2) : p.propertyValue), text)).join('');
}
function poll(posterId, query, timestamp) {
    fetch(base + '/poll/' + posterId + '/${posterTemplate.id + 0}/${switcherId + 0}/' + (timestamp || 0) + '?' + (query || '')).then(r => r.json()).then(r => {
        if (r.configReloadNeeded || r.templateReloadNeeded) location.reload();
        if (r.items) render(r.items);
        if (posterId != 'none') setTimeout(() => poll(posterId, query, r.timestamp), 10000);
    });
}
function send(path, body) {
    fetch(base + '/' + path, {method: 'POST', body: body}).then(r => r.text()).then(t => answer.textContent = t || 'OK');
}
function save() {
    fetch(base + '/save', {method: 'POST', headers: {'Content-Type': 'application/json'},
        body: JSON.stringify({id: ${posterTemplate.id + 0} || null, name: document.getElementById('name').value, content: content.value})})
        .then(r => r.json()).then(r => r.status == 'SUCCEEDED' && !${posterTemplate.id + 0} ? location = base + '/edit?templateId=' + r.posterTemplate.id : answer.textContent = r.status);
}
function tree(element, dir) {
    fetch(base + '/fileTree?dir=' + encodeURIComponent(dir)).then(r => r.text()).then(t => element.insertAdjacentHTML('beforeend', t));
}
function pick(event) {
    const a = event.target, rel = a.getAttribute('rel');
    event.preventDefault();
    if (a.parentNode.classList.contains('directory')) tree(a.parentNode, rel); else if (rel) image.textContent = rel;
}
<c:choose><c:when test="${editorMode}">tree(document.getElementById('tree'), '<spring:escapeBody javaScriptEscape="true">${imageRoot}</spring:escapeBody>');</c:when>
<c:otherwise>poll('<spring:escapeBody javaScriptEscape="true">${empty posterId ? 'none' : posterId}</spring:escapeBody>');</c:otherwise></c:choose>
</script>
</body>
</html>
