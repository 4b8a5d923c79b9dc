<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="html" uri="http://struts.apache.org/tags-html" %>
<%@ taglib prefix="bean" uri="http://struts.apache.org/tags-bean" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="linkForm" value="${linkItemBatchActionForm}"/>
<!DOCTYPE html>
<html>
<head><title><bean:message key="action.linkItemBatch"/></title></head>
<body>
<h1><bean:message key="action.linkItemBatch"/></h1>
<p><bean:message key="link.sound.${linkForm.soundEnabled == 'ON'}"/><c:if test="${not empty linkPressCompulsory}">, <bean:message key="link.linkPressCompulsory.${linkPressCompulsory}"/>,
    <bean:message key="link.barcodeLinkConfirmation"/>: <c:out value="${barcodeLinkConfirmation}"/></c:if></p>
<c:if test="${linkForm.serverMessageHolder != 0}"><p id="msg"><bean:message key="linkItemBatch.message.${linkForm.serverMessageHolder}"/></p></c:if>
<html:form action="/linkItemBatch" enctype="multipart/form-data">
    <p><bean:message key="linkItemBatch.file"/> <html:file property="file"/>
        <button name="actionId" value="loadFile"><bean:message key="linkItemBatch.load"/></button></p>
</html:form>
<p><bean:message key="linkItemBatch.itemsLeft"/>: ${linkForm.noOfItemLeft}
    <c:forEach var="id" items="${linkForm.itemBatch}"> <c:out value="${id}"/></c:forEach></p>
<html:form action="/linkItemBatch">
    <html:hidden property="serverMessageHolder"/>
    <p><label><bean:message key="link.itemId"/> <html:text property="itemId"/></label>
        <label><bean:message key="link.plBarcode"/> <html:text property="plBarcode"/></label></p>
    <c:if test="${formConfiguration['Model'].visible}"><p><label><html:checkbox property="selectModel"/> <bean:message key="link.model"/></label>
        <select name="model"><c:forEach var="m" items="${empty CompatibleModelCatalogue ? dmModels : CompatibleModelCatalogue}">
            <option ${m == model ? 'selected' : ''}><c:out value="${m}"/></option></c:forEach></select>
        <c:forEach var="t" items="${dmTypeIds}"> <c:out value="${t.key}: ${t.value}"/></c:forEach></p></c:if>
    <c:if test="${formConfiguration['Department'].visible}"><p><label><bean:message key="link.department"/>
        <html:select property="department"><c:if test="${not empty linkForm.linkDepartments}"><html:options property="linkDepartments"/></c:if></html:select></label>
        <c:out value="${selectedLinkDepartment}"/></p></c:if>
    <c:if test="${formConfiguration['Location'].visible}"><p><label><bean:message key="link.location"/> <input name="plLocation" list="locations" value="<c:out value="${plLocation}"/>"/></label>
        <datalist id="locations"><c:forEach var="l" items="${linkForm.locations}"><option><c:out value="${l}"/></option></c:forEach></datalist></p></c:if>
    <c:if test="${formConfiguration['Facings'].visible}"><p><label><bean:message key="link.facings"/> <html:text property="facings"/></label></p></c:if>
    <p><button name="actionId" value="link"><bean:message key="link.link"/></button>
        <button name="actionId" value="cancel"><bean:message key="linkItemBatch.cancel"/></button></p>
</html:form>
<c:if test="${not empty resultVector}"><table id="items">
    <tr><c:forEach var="col" items="${itemSearchConfig}"><th><c:out value="${col.name}"/></th></c:forEach></tr>
    <c:forEach var="item" items="${resultVector}"><tr><c:forEach var="col" items="${itemSearchConfig}"><td><c:out value="${item[col.name]}"/></td></c:forEach></tr></c:forEach>
</table></c:if>
<table id="linked">
    <tr><th><bean:message key="link.plBarcode"/></th><th><bean:message key="link.department"/></th>
        <c:forEach var="col" items="${columnConfiguration}"><th><c:out value="${col.name}"/></th></c:forEach></tr>
    <c:forEach var="row" items="${LinkedPLDetailList}"><tr><td><c:out value="${row.PLBarCode}"/></td><td><c:out value="${row.Department}"/></td>
        <c:forEach var="col" items="${columnConfiguration}"><td><c:out value="${row[col.name]}"/></td></c:forEach></tr></c:forEach>
</table>
</body>
</html>
