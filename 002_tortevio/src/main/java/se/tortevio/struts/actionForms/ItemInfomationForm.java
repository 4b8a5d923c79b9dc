/*
 * Struts form bean that carries an item id, property name and value arrays, update data, a count
 * and a button choice between a page and its action; it only stores and returns values.
 */
package se.tortevio.struts.actionForms;

import org.apache.struts.action.ActionForm;

public class ItemInfomationForm extends ActionForm {
    
    private String updates;
    private String itemidforUpdates;
    /**
     * Starts at -1 until a setter or a submitted field assigns it.
     */
    private int count = -1;
    private int currentvalue;
    private String[] itemPropertyName;
    private String[] itemPropertyValue;
    private String buttonType ;
    private String itemId;
    /**
     * Starts true; only setCompleted changes it.
     */
    private boolean completed = true;
    
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getItemidforUpdates() {
        return itemidforUpdates;
    }

    public void setItemidforUpdates(String itemidforUpdates) {
        this.itemidforUpdates = itemidforUpdates;
    }

    public String getUpdates() {
        return updates;
    }

    public void setUpdates(String updates) {
        this.updates = updates;
    }

    public int getCurrentvalue() {
        return currentvalue;
    }

    public void setCurrentvalue(int currentvalue) {
        this.currentvalue = currentvalue;
    }

    public String[] getItemPropertyName() {
        return itemPropertyName;
    }

    public void setItemPropertyName(String[] itemPropertyName) {
        this.itemPropertyName = itemPropertyName;
    }

    public String[] getItemPropertyValue() {
        return itemPropertyValue;
    }

    public void setItemPropertyValue(String[] itemPropertyValue) {
        this.itemPropertyValue = itemPropertyValue;
    }

    public String getButtonType() {
        return buttonType;
    }

    public void setButtonType(String buttonType) {
        this.buttonType = buttonType;
    }

    /**
     * By JavaBeans naming these accessors expose the property as itemId1, so forms and pages must
     * bind to itemId1 even though the field is itemId.
     */
    public String getItemId1() {
        return itemId;
    }

    public void setItemId1(String itemId) {
        this.itemId = itemId;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
    
}
