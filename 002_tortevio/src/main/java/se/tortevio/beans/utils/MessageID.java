/*
 * Integer codes for local popup messages. Each value is distinct, and declaration order is not
 * numeric order.
 */
package se.tortevio.beans.utils;

public class MessageID {

	/**
	 * MessageIDs used for Local PopUp Messages
	 */
	public static final int USER_NOT_AUTHORIZED = 2;
	public static final int SERVER_NOT_RUNNING = 8;
	public static final int RULE_VIOLATION = 10;
	public static final int USER_ACCOUNT_LOCKED = 11;
	public static final int INVALID_USER = 40;
	public static final int COMPLEXITY_RULE_VIOLATION = 41;
	public static final int PASSWORD_EXPIRED = 51;
	/**
	 * Declared after 51 but has the value 12.
	 */
	public static final int PASSWORD_CHANGE_ON_FIRST_LOGIN = 12;
	public static final int DOMAIN_AUTHENTICATION_ERROR = 81;

}
