/*
 * Choices for how a client should present an error response.
 */
package se.tortevio.web.controller.api.error;

public enum RestErrorDisplayType {
	NONE, ERROR_PAGE, ERROR_DIALOG, WARNING_DIALOG
}
