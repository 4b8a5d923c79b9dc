<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="bean" uri="http://struts.apache.org/tags-bean" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head><title><bean:message key="action.configExport"/></title></head>
<body>
<c:set var="ctx" value="${pageContext.request.contextPath}/control/"/>
<h1><bean:message key="action.configExport"/>: <c:out value="${prcConfigType}"/> (<c:out value="${prcServerVersionInfo}"/>)</h1>
<p><a href="${ctx}prcStart"><bean:message key="prc.configurations"/></a> <a href="${ctx}backup"><bean:message key="prc.backups"/></a></p>
<c:forEach var="error" items="${PricerWebInstoreErrors}"><p><c:out value="${error}"/></p></c:forEach>
<c:if test="${not empty prcDownloadUrl}"><p><a href="${pageContext.request.contextPath}/FileServlet?type=1&file=${prcDownloadUrl}"><bean:message key="prc.download"/></a></p></c:if>
<table>
    <c:forEach var="config" items="${prcConfigList}">
        <c:url var="select" value=""><c:param name="select" value="${config.name}"/></c:url>
        <tr><td><a href="${ctx}prcSelectConfiguration${select}"><c:out value="${config.name}"/></a></td><td><c:out value="${config.description}"/></td>
            <td><a href="${ctx}prcCreatePrc${select}"><bean:message key="prc.create"/></a> <a href="${ctx}prcDeleteConfiguration${select}"><bean:message key="prc.delete"/></a></td></tr>
    </c:forEach>
</table>
<c:set var="sel" value="${prcSelectedPrcConfiguration}"/>
<h2><c:out value="${sel.name}"/> <a href="${ctx}prcClear"><bean:message key="prc.new"/></a> <a href="${ctx}prcCreatePrc"><bean:message key="prc.create"/></a></h2>
<form method="post" action="${ctx}prcSaveConfiguration">
    <p><bean:message key="prc.name"/> <input name="name" value="${fn:escapeXml(sel.name)}"/>
        <bean:message key="prc.description"/> <input name="description" value="${fn:escapeXml(sel.description)}"/></p>
    <p><c:forEach var="part" items="eslConfig,posterDesign,systemConfig,itemData,eslLinkData,infrastructure,history,logs,chainLicense,jobs">
        <label><input type="checkbox" name="${part}" value="true" ${sel[part] ? 'checked' : ''}/> <bean:message key="prc.${part}"/></label>
    </c:forEach></p>
    <p><input type="submit" value="<bean:message key="prc.save"/>"/></p>
</form>
<h3><bean:message key="prc.files"/></h3>
<c:forEach var="file" items="${sel.extraFiles}"><p><c:out value="${file.path}"/>
    <c:url var="select" value=""><c:param name="select" value="${file.path}"/></c:url><a href="${ctx}prcRemoveFile${select}"><bean:message key="prc.remove"/></a></p></c:forEach>
<div id="files"></div>
<h3><bean:message key="prc.tables"/></h3>
<c:forEach var="table" items="${sel.extraDbTables}"><p><c:out value="${table}"/>
    <c:url var="select" value=""><c:param name="select" value="${table}"/></c:url><a href="${ctx}prcRemoveDbTable${select}"><bean:message key="prc.remove"/></a></p></c:forEach>
<p><a href="${ctx}prcListCustomTables"><bean:message key="prc.customTables"/></a></p>
<form id="tables"><c:forEach var="table" items="${dbCustomTables}">
    <label><input type="checkbox" name="selected" value="${fn:escapeXml(table)}"/> <c:out value="${table}"/></label></c:forEach>
    <button type="button" onclick="fetch(ctx + 'prcAddDbTable', {method: 'POST', body: new URLSearchParams(new FormData(this.form))}).then(relist)"><bean:message key="prc.add"/></button></form>
<script>
    var ctx = '${ctx}';
    function relist() { location = ctx + 'prcList'; }
    function button(parent, text, action) { var b = document.createElement('button'); b.textContent = text; b.onclick = action; parent.appendChild(b); }
    function browse(query) { fetch(ctx + 'listFile?' + query).then(function (r) { return r.json(); }).then(show); }
    function show(dir) {
        var div = document.getElementById('files');
        div.textContent = dir.path + ' ';
        if (dir.canMoveUp) { button(div, '..', function () { browse('select=-1'); }); }
        dir.children.forEach(function (f) {
            var p = document.createElement('p'), select = 'select=' + encodeURIComponent(f.name);
            p.textContent = f.name + ' ';
            if (f.type === 'DIRECTORY') { button(p, '<bean:message key="prc.open"/>', function () { browse(select); }); }
            button(p, '<bean:message key="prc.add"/>', function () { fetch(ctx + 'prcAddFile?' + select).then(relist); });
            div.appendChild(p);
        });
    }
    browse('clear=true');
</script>
</body>
</html>
