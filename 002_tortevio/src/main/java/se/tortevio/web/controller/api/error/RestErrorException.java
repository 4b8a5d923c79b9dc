/*
 * Unchecked exception carrying a RestErrorCode and an optional display type, which
 * RestErrorController answers with that code. A null display type, which the one-argument
 * constructor sets, means the code's default is used.
 */
package se.tortevio.web.controller.api.error;

public class RestErrorException extends RuntimeException {
	private final RestErrorCode restErrorCode;
	private final RestErrorDisplayType restErrorDisplayType;

	public RestErrorException(RestErrorCode restErrorCode) {
		this.restErrorCode = restErrorCode;
		this.restErrorDisplayType = null;
	}

	public RestErrorException(RestErrorCode restErrorCode, RestErrorDisplayType restErrorDisplayType) {
		this.restErrorCode = restErrorCode;
		this.restErrorDisplayType = restErrorDisplayType;
	}

	public RestErrorCode getRestErrorCode() {
		return restErrorCode;
	}

	public RestErrorDisplayType getRestErrorDisplayType() {
		return restErrorDisplayType;
	}
}
