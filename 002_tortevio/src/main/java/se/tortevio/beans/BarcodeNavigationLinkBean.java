/*
 * Holds a barcode key and the URL to redirect to for it, through plain getters and setters with no
 * checks.
 */
package se.tortevio.beans;

public class BarcodeNavigationLinkBean {
	
	private String barcodeKey = null;
	private String redirectToUrl = null;

	public String getBarcodeKey() {
		return barcodeKey;
	}

	public void setBarcodeKey(String barcodeKey) {
		this.barcodeKey = barcodeKey;
	}

	public String getRedirectToUrl() {
		return redirectToUrl;
	}

	public void setRedirectToUrl(String redirectToUrl) {
		this.redirectToUrl = redirectToUrl;
	}
	
}
