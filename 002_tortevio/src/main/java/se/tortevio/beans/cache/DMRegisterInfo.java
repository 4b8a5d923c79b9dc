/*
 * Holds one register number as its decimal text, for example 12 becomes "12", with flags for image
 * presence and price. Instances never change and sort by that text.
 */
package se.tortevio.beans.cache;

/**
 * POJO for Display register list in control tab
 * 
 *
 */
public class DMRegisterInfo implements Comparable<DMRegisterInfo>  {


	private final String register ;
	private final boolean imageExists;
	private final boolean isPrice;
	
	public DMRegisterInfo(int register, boolean imageExists) {

		this.register = "" + register;
		this.imageExists = imageExists;
		this.isPrice = false;
	}
	
	public boolean isPrice() {
		return isPrice;
	}

	public DMRegisterInfo(int register, boolean imageExists, boolean isPrice) {

		this.register = "" + register;
		this.imageExists = imageExists;
		this.isPrice = isPrice;
	}	

	public String getRegister() {
		return register;
	}

	public boolean isImageExists() {
		return imageExists;
	}

	@Override
	public int compareTo(DMRegisterInfo o) {
		// This compares strings, not numbers, so "10" sorts before "9".
		return this.register.compareTo(o.register);
	}
}
