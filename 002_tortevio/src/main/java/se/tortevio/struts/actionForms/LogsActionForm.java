/*
 * Holds request inputs and result lists as plain bean properties, with no validation or reset
 * logic of its own. Text inputs such as subsystem, lines per page, criteria and the start and end
 * line numbers stay strings, so parsing and range checks fall to whatever code reads them. The int
 * properties receive already converted numbers. Result lists are stored and returned by reference,
 * so a list filled by a caller before forwarding is the same object any later reader sees.
 */
package se.tortevio.struts.actionForms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

public class LogsActionForm extends ActionForm {
    private String subsystem;
    private String linesPerPage;
    private String criteria;
    private String startLinenumber;
    private String endLinenumber;
    /**
     * This is a raw ArrayList with no element type, so what it holds is decided by the code that
     * calls setSubsystems.
     */
    private ArrayList subsystems;
    private int page;
    private ArrayList errorlogs;
    private ArrayList pages;
    private int actionId;
    private int pageDown;
    private int criteriaValue;
    private int criteriaValueBof;

    public int getCriteriaValueBof() {
        return criteriaValueBof;
    }

    public void setCriteriaValueBof(int criteriaValueBof) {
        this.criteriaValueBof = criteriaValueBof;
    }

    public int getCriteriaValue(){
        return criteriaValue;
    }
    /**
     * The parameter name does not matter to bean introspection: the property is still
     * criteriaValue, matching getCriteriaValue.
     */
    public void setCriteriaValue(int value){
        criteriaValue = value;
    }

    public int getPageDown() {
        return pageDown;
    }

    public void setPageDown(int pageDown) {
        this.pageDown = pageDown;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }


    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public ArrayList getPages() {
        return pages;
    }

    public void setPages(ArrayList pages) {
        this.pages = pages;
    }

    public String getCriteria() {
        return criteria;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    public String getLinesPerPage() {
        return linesPerPage;
    }

    public void setLinesPerPage(String linesPerPage) {
        this.linesPerPage = linesPerPage;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
    }

    public ArrayList getSubsystems() {
        return subsystems;
    }

    public void setSubsystems(ArrayList subsystems) {
        this.subsystems = subsystems;
    }

    public String getEndLinenumber() {
        return endLinenumber;
    }

    public void setEndLinenumber(String endLinenumber) {
        this.endLinenumber = endLinenumber;
    }

    public String getStartLinenumber() {
        return startLinenumber;
    }

    public void setStartLinenumber(String startLinenumber) {
        this.startLinenumber = startLinenumber;
    }

    /**
     * Returns the stored list itself, not a copy, and returns null unless setErrorlogs has stored
     * a list.
     */
    public ArrayList getErrorlogs() {
        return errorlogs;
    }

    public void setErrorlogs(ArrayList errorlogs) {
        this.errorlogs = errorlogs;
    }



}
