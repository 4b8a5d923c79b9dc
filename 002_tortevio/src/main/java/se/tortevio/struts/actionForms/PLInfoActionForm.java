/*
 * Holds a barcode string and an action id as form properties, and exposes every
 * UnlinkController.Status constant through the read-only statusList property.
 */
package se.tortevio.struts.actionForms;

import org.apache.struts.action.ActionForm;

import se.tortevio.web.controller.UnlinkController;

public class PLInfoActionForm extends ActionForm {

    private String plbarcods;
    private int actionIDs;

    public String getPlbarcods(){
        return this.plbarcods;
    }

    /**
     * Writes the same field as setPlbarcods, so either parameter name fills it, but only plbarcods
     * has a getter.
     */
    public void setPLBarcode(String plbarcode) {
        this.plbarcods = plbarcode;
    }

    public void setPlbarcods(String plbarcodes) {
        this.plbarcods = plbarcodes;
    }

    public int getActionIDs() {
        return actionIDs;
    }

    public void setActionIDs(int actionIDs) {
        this.actionIDs = actionIDs;
    }

    public UnlinkController.Status[] getStatusList() {
        return UnlinkController.Status.values();
    }
}
