<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="html" uri="http://struts.apache.org/tags-html" %>
<%@ taglib prefix="bean" uri="http://struts.apache.org/tags-bean" %>
<%@ taglib prefix="logic" uri="http://struts.apache.org/tags-logic" %>
<!DOCTYPE html>
<html>
<head><title><bean:message key="action.logSettings"/></title></head>
<body>
<h1><bean:message key="action.logSettings"/></h1>
<html:form action="/log">
    <input type="hidden" name="settingsUpdate" value="true"/>
    <p><bean:message key="log.level"/>
        <html:select property="level">
            <logic:iterate id="logLevel" name="logActionForm" property="logLevels" indexId="i">
                <option value="${logLevel}" ${logLevel == logActionForm.level ? 'selected' : ''}>${logActionForm.logLevelLabels[i]}</option>
            </logic:iterate>
        </html:select></p>
    <p><bean:message key="log.bsLevel"/>
        <html:select property="bsLevel">
            <logic:iterate id="logLevel" name="logActionForm" property="logLevels" indexId="i">
                <option value="${logLevel}" ${logLevel == logActionForm.bsLevel ? 'selected' : ''}>${logActionForm.logLevelLabels[i]}</option>
            </logic:iterate>
        </html:select></p>
    <p><label><html:checkbox property="splitLogging"/> <bean:message key="log.splitLogging"/></label></p>
    <p><html:submit><bean:message key="log.save"/></html:submit></p>
</html:form>
</body>
</html>
