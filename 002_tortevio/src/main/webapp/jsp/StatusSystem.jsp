<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="status.system.title"/></title></head>
<body>
<h1><spring:message code="status.system.title"/></h1>
<form onsubmit="show(this.pageNo.value); return false;">
    <spring:message code="status.system.page"/> <input name="pageNo" value="0"/>
    <button type="submit"><spring:message code="status.system.show"/></button>
</form>
<pre id="status"></pre>
<script>
    function show(pageNo) {
        fetch('${pageContext.request.contextPath}/control/status/statusMap?pageNo=' + encodeURIComponent(pageNo))
            .then(function (r) { return r.text(); })
            .then(function (text) { document.getElementById('status').textContent = text; });
    }
    show(0);
</script>
</body>
</html>
