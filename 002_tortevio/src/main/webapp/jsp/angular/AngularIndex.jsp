<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head>
    <title>${storeName}</title>
    <c:forEach var="folder" items="${[controllers, services, directives, filters]}">
        <c:forEach var="script" items="${folder}">
            <script src="${pageContext.request.contextPath}${script}"></script>
        </c:forEach>
    </c:forEach>
</head>
<body>
<ul id="scripts">
    <c:forEach var="folder" items="${[controllers, services, directives, filters]}">
        <c:forEach var="script" items="${folder}"><li><c:out value="${script}"/></li></c:forEach>
    </c:forEach>
</ul>
<p><a href="${pageContext.request.contextPath}/control/logout"><spring:message code="menu.logout"/></a></p>
</body>
</html>
