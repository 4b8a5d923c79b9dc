<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="action.pdaConfig"/></title></head>
<body>
<h1><spring:message code="action.pdaConfig"/></h1>
<form method="post" action="${ctx}/control/pdaConfiguration" enctype="multipart/form-data">
    <h2><spring:message code="pda.configuration.menu"/></h2>
    <p><select name="configMenu.logoMode"><c:forEach var="m" items="${menuLogoModes}"><option ${m == config.configMenu.logoMode ? 'selected' : ''}>${m}</option></c:forEach></select>
        <input type="file" name="menu.customLogo"/>
        <c:if test="${config.configMenu.customLogoId > 0}"><img src="${ctx}/control/image/custom_pda_logo.gif?${config.configMenu.customLogoId}" alt="${config.configMenu.customLogoId}"/></c:if></p>
    <h2><spring:message code="pda.configuration.presentation"/></h2>
    <p><select name="configPresentation.propertyMode"><c:forEach var="m" items="${presentationPropertyModes}"><option ${m == config.configPresentation.propertyMode ? 'selected' : ''}>${m}</option></c:forEach></select>
        <select name="configPresentation.property">
            <c:forEach var="p" items="${presentationSelectableItemProperties}"><option ${p == config.configPresentation.property ? 'selected' : ''}><c:out value="${p}"/></option></c:forEach>
            <c:forEach var="p" items="${presentationSelectableEslProperties}"><option ${p == config.configPresentation.property ? 'selected' : ''}>${p}</option></c:forEach></select></p>
    <h2><spring:message code="pda.configuration.link"/></h2>
    <p><select name="configLink.geoLinkMode"><c:forEach var="m" items="${linkGeoLinkModes}"><option value="${m.key}" ${m.key == config.configLink.geoLinkMode ? 'selected' : ''}><c:out value="${m.value}"/></option></c:forEach></select>
        <select name="configLink.transformation"><option></option><c:forEach var="t" items="${transformations}"><option ${t == config.configLink.transformation ? 'selected' : ''}><c:out value="${t}"/></option></c:forEach></select></p>
    <h2><spring:message code="pda.configuration.other"/></h2>
    <p><spring:message code="pda.configuration.language"/> <select name="language"><c:forEach var="l" items="${availableLanguages}"><option value="${l.key}" ${l.key == config.language ? 'selected' : ''}><c:out value="${l.value}"/></option></c:forEach></select>
        <spring:message code="pda.configuration.fingerprint"/> <select name="configFingerprint.fingerprintMode"><c:forEach var="m" items="${fingerprintModes}"><option ${m == config.configFingerprint.fingerprintMode ? 'selected' : ''}>${m}</option></c:forEach></select>
        <spring:message code="pda.configuration.flashDuration"/> <select name="searchFlashDuration"><c:forEach var="d" items="${flashDurations}"><option value="${d.key}" ${d.key == config.searchFlashDuration ? 'selected' : ''}><c:out value="${d.value}"/></option></c:forEach></select></p>
    <h2><spring:message code="pda.configuration.itemProperties"/></h2>
    <table>
        <tr><th></th><c:forEach var="f" items="${['visible', 'editable', 'useLimitedValues', 'visibleInSearch', 'limitedValues']}"><th><spring:message code="pda.configuration.item.${f}"/></th></c:forEach></tr>
        <c:forEach var="p" items="${config.configItemProperties}">
            <c:set var="order" value="${order}${empty order ? '' : '|'}${p.property}"/>
            <tr><td><c:out value="${p.property}"/></td>
                <c:forEach var="f" items="${['visible', 'editable', 'useLimitedValues', 'visibleInSearch']}">
                    <td><input type="hidden" name="itemChange.${p.property}.${f}" value="off"/><input type="checkbox" name="itemChange.${p.property}.${f}" ${p[f] ? 'checked' : ''}/></td></c:forEach>
                <td><input type="text" name="itemChange.${p.property}.limitedValues" value="<c:out value='${p.limitedValues}'/>"/></td></tr>
        </c:forEach>
    </table>
    <p><spring:message code="pda.configuration.order"/> <input type="text" name="itemChangePropertyOrder" size="60" value="<c:out value='${order}'/>"/></p>
    <p><button><spring:message code="pda.configuration.save"/></button></p>
</form>
</body>
</html>
