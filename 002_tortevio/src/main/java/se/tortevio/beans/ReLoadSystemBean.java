/*
 * Runs the reload actions chosen by a button value. processReload matches the value against fixed
 * command names and calls one of three helpers. Each helper looks up a service from the
 * application context and force-updates all labels, refreshes all labels, or writes a PFI backup.
 * Each helper stores "0" or "1" in the shared sucess field and also returns it.
 */
package se.tortevio.beans;

import se.tortevio.basesupport.pojo.transmission.TransmissionPriority;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.systembackup.pfi.PfiBackupService;

public class ReLoadSystemBean {
	private String buttonValue = null;
	private String sucess;

	public String getSucess() {
		return sucess;
	}

	public void setSucess(String sucess) {
		this.sucess = sucess;
	}

	public String getButtonValue() {
		return buttonValue;
	}

	public void setButtonValue(String buttonValue) {
		this.buttonValue = buttonValue;
	}

	/**
	 * Method for handling the reload button events, depending on which button was clicked.
	 * 
	 * @return "0" on success, "1" on failure, or null if no button value is set.
	 */
	public String processReload() {
		// A null or empty button value returns null and leaves sucess untouched.
		if (buttonValue != null && !buttonValue.equalsIgnoreCase("")) {
			// These are separate ifs, not else-if, and each compares ignoring case. A value that
			// matches none of them leaves sucess unchanged, so the previous result, or null, is
			// returned.
			if (buttonValue.equalsIgnoreCase("forcedUpdate"))
				sucess = forcedUpdateAllPLs();

			if (buttonValue.equalsIgnoreCase("refresh"))
				sucess = refreshPL();

			// Example: "createPFI_ITEMS" calls createPFI(true, false), which backs up items but
			// not links.
			if (buttonValue.equalsIgnoreCase("createPFI_BOTH"))
				sucess = createPFI(true, true);
			
			if (buttonValue.equalsIgnoreCase("createPFI_ITEMS"))
				sucess = createPFI(true, false);
			
			if (buttonValue.equalsIgnoreCase("createPFI_LINKS"))
				sucess = createPFI(false, true);
			
			return sucess;

		}

		return null;
	}
	
	private String createPFI(boolean items, boolean links) {
		try {
			PfiBackupService backupService = PricerApplicationContextHolder.getBean(PfiBackupService.class);
			backupService.createPfiBackup(items, links);
		} catch (Exception e) {
			sucess = "1";
			return sucess;
		}
		sucess = "0";
		return sucess;
	}

	private String refreshPL() {
		try {
			PricerLabelService pls = PricerApplicationContextHolder.getBean(PricerLabelService.class);
			pls.refreshAllLabels(true);
		} catch (Exception e) {
			sucess = "1";
			return sucess;
		}
		sucess = "0";
		return sucess;
	}

	private String forcedUpdateAllPLs() {
		try {

			PricerLabelService pls = PricerApplicationContextHolder.getBean(PricerLabelService.class);
			pls.forceUpdateAll(TransmissionPriority.Update);
		} catch (Exception e) {
			sucess = "1";
			return sucess;
		}
		sucess = "0";
		return sucess;
	}

}
