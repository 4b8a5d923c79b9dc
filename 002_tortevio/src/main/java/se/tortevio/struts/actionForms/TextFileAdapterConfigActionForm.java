/*
 * Holds the settings of a text-file adapter as a Struts form bean: Struts fills it by calling the
 * setters whose names match submitted request parameters, and views and actions read the values
 * back through the getters. The fields carry no logic between them; each getter returns its field
 * as stored and each setter overwrites it, so any checks or parsing happen in the code that uses
 * the form.
 */
package se.tortevio.struts.actionForms;

import java.util.ArrayList;

import lombok.Data;

import org.apache.struts.action.ActionForm;

@Data
public class TextFileAdapterConfigActionForm extends ActionForm {

    private String actionId;
    private String sourceFilePath;
    private String fileNamePattern;
    /**
     * The int fields start at 0 until set, so a form that never received a value for one reports 0
     * rather than null, and a reader cannot tell an unset number from a submitted zero.
     */
    private int fileType;
    private int startProcessingOnLineNo;
    private String fieldSeperator;
    /**
     * Unlike the other counts this one is kept as text, so whatever was entered, including an
     * empty string or non-digits, is stored unchanged and must be parsed by whoever reads it.
     */
    private String numberOfFieldsPerRow;
    private int fieldType;
    private String deleteFileFlag;
    private String preLaunchingRequired;
    private String preProcessingFileName;
    private String postLaunchingRequired;
    private String postProcessingFileName;
    private String itemPropertyFixed;
    private String itemPropertyVariable;
    /**
     * These lists are raw ArrayList, so no element type is checked here; the setters store the
     * caller's list reference and the getters hand out that same reference, so changes made
     * through either side are seen by both.
     */
    private ArrayList itemProperties;
    private ArrayList fixedFieldProperties;
    private ArrayList variableFieldProperties;
    private String updateResponse;

    private String itemProperty;
    private int scanMethod;
    private int scanInterval;
    private String ftpDirectory;
    private String ftpUsername;
    private String ftpPassword;
    private int delayUntilDeletion;

    private String tabAlias;

    /**
     * The property names that Struts and the pages bind to come from these method names. For
     * example, a parameter named fieldSeperator reaches its field only through setFieldSeperator,
     * with that exact spelling, so renaming a method breaks the binding unless the form fields are
     * renamed to match.
     */
    public String getActionId() {
        return actionId;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    public String getFileNamePattern() {
        return fileNamePattern;
    }

    public int getFileType() {
        return fileType;
    }

    public int getStartProcessingOnLineNo() {
        return startProcessingOnLineNo;
    }

    public String getFieldSeperator() {
        return fieldSeperator;
    }

    public String getNumberOfFieldsPerRow() {
        return numberOfFieldsPerRow;
    }

    public int getFieldType() {
        return fieldType;
    }

    public String getDeleteFileFlag() {
        return deleteFileFlag;
    }

    public String getPreLaunchingRequired() {
        return preLaunchingRequired;
    }

    public String getPreProcessingFileName() {
        return preProcessingFileName;
    }

    public String getPostLaunchingRequired() {
        return postLaunchingRequired;
    }

    public String getPostProcessingFileName() {
        return postProcessingFileName;
    }

    public String getItemPropertyFixed() {
        return itemPropertyFixed;
    }

    public String getItemPropertyVariable() {
        return itemPropertyVariable;
    }

    public ArrayList getItemProperties() {
        return itemProperties;
    }

    public ArrayList getFixedFieldProperties() {
        return fixedFieldProperties;
    }

    public ArrayList getVariableFieldProperties() {
        return variableFieldProperties;
    }

    public String getUpdateResponse() {
        return updateResponse;
    }

    public String getItemProperty() {
        return itemProperty;
    }

    public int getScanMethod() {
        return scanMethod;
    }

    public int getScanInterval() {
        return scanInterval;
    }

    public String getFtpDirectory() {
        return ftpDirectory;
    }

    public String getFtpUsername() {
        return ftpUsername;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public int getDelayUntilDeletion() {
        return delayUntilDeletion;
    }

    public String getTabAlias() {
        return tabAlias;
    }

    /**
     * Each setter replaces the stored value with no validation or trimming, so null and empty
     * strings are kept exactly as given.
     */
    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setSourceFilePath(String sourceFilePath) {
        this.sourceFilePath = sourceFilePath;
    }

    public void setFileNamePattern(String fileNamePattern) {
        this.fileNamePattern = fileNamePattern;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setStartProcessingOnLineNo(int startProcessingOnLineNo) {
        this.startProcessingOnLineNo = startProcessingOnLineNo;
    }

    public void setFieldSeperator(String fieldSeperator) {
        this.fieldSeperator = fieldSeperator;
    }

    public void setNumberOfFieldsPerRow(String numberOfFieldsPerRow) {
        this.numberOfFieldsPerRow = numberOfFieldsPerRow;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public void setDeleteFileFlag(String deleteFileFlag) {
        this.deleteFileFlag = deleteFileFlag;
    }

    public void setPreLaunchingRequired(String preLaunchingRequired) {
        this.preLaunchingRequired = preLaunchingRequired;
    }

    public void setPreProcessingFileName(String preProcessingFileName) {
        this.preProcessingFileName = preProcessingFileName;
    }

    public void setPostLaunchingRequired(String postLaunchingRequired) {
        this.postLaunchingRequired = postLaunchingRequired;
    }

    public void setPostProcessingFileName(String postProcessingFileName) {
        this.postProcessingFileName = postProcessingFileName;
    }

    public void setItemPropertyFixed(String itemPropertyFixed) {
        this.itemPropertyFixed = itemPropertyFixed;
    }

    public void setItemPropertyVariable(String itemPropertyVariable) {
        this.itemPropertyVariable = itemPropertyVariable;
    }

    public void setItemProperties(ArrayList itemProperties) {
        this.itemProperties = itemProperties;
    }

    public void setFixedFieldProperties(ArrayList fixedFieldProperties) {
        this.fixedFieldProperties = fixedFieldProperties;
    }

    public void setVariableFieldProperties(ArrayList variableFieldProperties) {
        this.variableFieldProperties = variableFieldProperties;
    }

    public void setUpdateResponse(String updateResponse) {
        this.updateResponse = updateResponse;
    }

    public void setItemProperty(String itemProperty) {
        this.itemProperty = itemProperty;
    }

    public void setScanMethod(int scanMethod) {
        this.scanMethod = scanMethod;
    }

    /**
     * Nothing here limits scanInterval or delayUntilDeletion to positive values; zero or a
     * negative number is stored as given.
     */
    public void setScanInterval(int scanInterval) {
        this.scanInterval = scanInterval;
    }

    public void setFtpDirectory(String ftpDirectory) {
        this.ftpDirectory = ftpDirectory;
    }

    public void setFtpUsername(String ftpUsername) {
        this.ftpUsername = ftpUsername;
    }

    /**
     * The password is held as a plain String field, set and returned the same way as every other
     * property.
     */
    public void setFtpPassword(String ftpPassword) {
        this.ftpPassword = ftpPassword;
    }

    public void setDelayUntilDeletion(int delayUntilDeletion) {
        this.delayUntilDeletion = delayUntilDeletion;
    }

    public void setTabAlias(String tabAlias) {
        this.tabAlias = tabAlias;
    }
}
