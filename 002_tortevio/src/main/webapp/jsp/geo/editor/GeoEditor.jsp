<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="base" value="${pageContext.request.contextPath}/control/geo/editor"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="geo.editor.title"/></title></head>
<body>
<h1><spring:message code="geo.editor.title"/></h1>
<p><spring:message code="geo.editor.cloudPublish"/>: <c:out value="${cloudPublish}"/></p>
<p><spring:message code="geo.editor.store"/></p>
<textarea id="store" rows="12" cols="100"><c:out value='<%= new se.tortevio.web.util.PricerObjectMapper().writeValueAsString(request.getAttribute("store")) %>'/></textarea>
<p><button onclick="send('save')"><spring:message code="geo.editor.save"/></button>
   <button onclick="send('publish')"><spring:message code="geo.editor.publish"/></button></p>
<pre id="answer"></pre>
<form id="upload">
    <label><spring:message code="geo.editor.floor"/> <input type="number" name="floor" value="0"/></label>
    <label><spring:message code="geo.editor.layer"/> <input type="text" name="layer" value="graphical"/></label>
    <input type="file" name="image"/>
    <button type="submit"><spring:message code="geo.editor.upload"/></button>
</form>
<p id="uploaded"></p>
<img id="image" alt=""/>
<script>
function send(action) {
    fetch('${base}/' + action, {method: 'POST', headers: {'Content-Type': 'application/json'}, body: document.getElementById('store').value})
        .then(r => r.text()).then(t => document.getElementById('answer').textContent = t);
}
document.getElementById('upload').onsubmit = function (e) {
    e.preventDefault();
    var form = new FormData(this);
    fetch('${base}/uploadImage', {method: 'POST', body: form}).then(r => {
        document.getElementById('uploaded').textContent = r.status;
        document.getElementById('image').src = '${base}/store-image?floor=' + form.get('floor') + '&layer=' + form.get('layer') + '&t=' + Date.now();
    });
};
</script>
</body>
</html>
