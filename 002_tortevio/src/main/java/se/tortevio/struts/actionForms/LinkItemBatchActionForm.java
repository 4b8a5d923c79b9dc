/*
 * Struts form bean holding an entered item id, barcode, model, location and department choices, an
 * uploaded FormFile and an item batch list. Most members only store and return values. The
 * exceptions are the trimming in setItemId, a reset that clears only some fields, and a
 * remaining-item count that getNoOfItemLeft derives from itemBatch.
 */
package se.tortevio.struts.actionForms;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class LinkItemBatchActionForm extends ActionForm {

	private static final long serialVersionUID = 1L;
	private String soundEnabled = null;
	private String itemId;
	private String plBarcode;
	private String model;
	private String department;
	private String cancel;
	private String link;
	private String plLocation;
	private boolean selectModel = false;
	private String location;
	private List locations;
	private String facings;
	private List linkDepartments;
	private short serverMessageHolder;
	private String actionId;
	private List itemBatch;
	private FormFile file;
	

	/**
	 * Stores the trimmed id, so spaces around the submitted value are dropped; a null argument
	 * throws NullPointerException from trim.
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId.trim();
	}

	/**
	 * Clears only itemId, plBarcode, model and cancel before Struts fills in request values; every
	 * other field, including itemBatch and file, keeps what it held.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		itemId = null;
		plBarcode = null;
		model = null;
		cancel = null;
	}
	
	/**
	 * Derived from itemBatch: a batch of three entries gives "3", and a null batch gives an empty
	 * string rather than "0".
	 */
	public String getNoOfItemLeft() {
		if(itemBatch != null)
			return itemBatch.size()+"";
		else
			return "";
	}
	
	/**
	 * Leaves all state unchanged, so a submitted noOfItemLeft value has no effect and the count
	 * always comes from itemBatch.
	 */
	public void setNoOfItemLeft(String noOfItemLeft) {
		return;
	}

	public String getSoundEnabled() {
		return soundEnabled;
	}

	public String getItemId() {
		return itemId;
	}

	public String getPlBarcode() {
		return plBarcode;
	}

	public String getModel() {
		return model;
	}

	public String getDepartment() {
		return department;
	}

	public String getCancel() {
		return cancel;
	}

	public String getLink() {
		return link;
	}

	public String getPlLocation() {
		return plLocation;
	}

	public boolean isSelectModel() {
		return selectModel;
	}

	public String getLocation() {
		return location;
	}

	public List getLocations() {
		return locations;
	}

	public String getFacings() {
		return facings;
	}

	public List getLinkDepartments() {
		return linkDepartments;
	}

	public short getServerMessageHolder() {
		return serverMessageHolder;
	}

	public String getActionId() {
		return actionId;
	}

	public List getItemBatch() {
		return itemBatch;
	}

	public FormFile getFile() {
		return file;
	}

	public void setSoundEnabled(String soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public void setPlBarcode(String plBarcode) {
		this.plBarcode = plBarcode;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setCancel(String cancel) {
		this.cancel = cancel;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPlLocation(String plLocation) {
		this.plLocation = plLocation;
	}

	public void setSelectModel(boolean selectModel) {
		this.selectModel = selectModel;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLocations(List locations) {
		this.locations = locations;
	}

	public void setFacings(String facings) {
		this.facings = facings;
	}

	public void setLinkDepartments(List linkDepartments) {
		this.linkDepartments = linkDepartments;
	}

	public void setServerMessageHolder(short serverMessageHolder) {
		this.serverMessageHolder = serverMessageHolder;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public void setItemBatch(List itemBatch) {
		this.itemBatch = itemBatch;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}
	
	

}
