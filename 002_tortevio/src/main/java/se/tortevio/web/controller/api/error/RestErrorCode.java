/*
 * Lists the error codes a REST call can fail with. Each pairs the HTTP status sent to the client
 * with the display type used when the thrown error names none. RestErrorController builds the
 * message key error.code.<constant name> from name(), so renaming a constant changes which message
 * is looked up.
 */
package se.tortevio.web.controller.api.error;

import org.springframework.http.HttpStatus;

public enum RestErrorCode {
	// 5XX Server errors
	UNKNOWN_SERVER_ERROR(HttpStatus.INTERNAL_SERVER_ERROR, RestErrorDisplayType.ERROR_DIALOG),
	// 4XX Client errors
	RESOURCE_NOT_FOUND(HttpStatus.NOT_FOUND, RestErrorDisplayType.ERROR_PAGE),
	NOT_AUTHORIZED(HttpStatus.UNAUTHORIZED, RestErrorDisplayType.ERROR_DIALOG),
	USERNAME_ALREADY_EXIST(HttpStatus.BAD_REQUEST, RestErrorDisplayType.ERROR_DIALOG),
	CANNOT_DELETE_CURRENT_USER(HttpStatus.BAD_REQUEST, RestErrorDisplayType.ERROR_DIALOG),
	INVALID_IRKEY_BARCODE(HttpStatus.BAD_REQUEST, RestErrorDisplayType.ERROR_DIALOG),
	INVALID_BARCODE(HttpStatus.BAD_REQUEST, RestErrorDisplayType.ERROR_DIALOG),
	UNKNOWN_DEVICE_TYPE(HttpStatus.BAD_REQUEST, RestErrorDisplayType.ERROR_DIALOG);

	private final HttpStatus httpStatus;
	private final RestErrorDisplayType defaultErrorDisplayType;

	RestErrorCode(HttpStatus httpStatus, RestErrorDisplayType defaultErrorDisplayType) {
		this.httpStatus = httpStatus;
		this.defaultErrorDisplayType = defaultErrorDisplayType;
	}

	public HttpStatus getHttpStatus() {
		return httpStatus;
	}

	public RestErrorDisplayType getDefaultErrorDisplayType() {
		return defaultErrorDisplayType;
	}
}
