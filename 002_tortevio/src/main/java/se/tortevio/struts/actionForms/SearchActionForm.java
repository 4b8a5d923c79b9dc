package se.tortevio.struts.actionForms;

import lombok.Data;

import org.apache.struts.action.ActionForm;

/**
 * This is the ActionForm bean for the search page.
 */
@Data
public class SearchActionForm extends ActionForm {

    private String category;
    private String searchNumber;
    private String criteriaValue;
    private String modelName;
    private boolean forceCheckbox;
    private boolean forceCheckAll;
}
