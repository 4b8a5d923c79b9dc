<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="bean" uri="http://struts.apache.org/tags-bean" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title><bean:message key="fileSelection.title"/></title></head>
<body>
<c:set var="base" value="${pageContext.request.contextPath}/control/selectFile"/>
<h1><c:out value="${fileSelectionCurrentFile.absolutePath}"/></h1>
<c:if test="${fileSelectionCanMoveUp}"><p><a href="${base}?select=-1"><bean:message key="fileSelection.up"/></a></p></c:if>
<table>
    <tr><th><bean:message key="fileSelection.name"/></th><th><bean:message key="fileSelection.type"/></th>
        <th><bean:message key="fileSelection.size"/></th><th><bean:message key="fileSelection.lastModified"/></th></tr>
    <c:forEach var="f" items="${fileSelectionCurrentFile.children}">
        <tr><td><c:url var="open" value="/control/selectFile"><c:param name="select" value="${f.name}"/></c:url>
            <c:choose><c:when test="${f.directory}"><a href="${open}"><c:out value="${f.name}"/></a></c:when><c:otherwise><c:out value="${f.name}"/></c:otherwise></c:choose></td>
            <td>${f.type}</td><td>${f.size}</td><td>${f.lastModified}</td></tr>
    </c:forEach>
</table>
</body>
</html>
