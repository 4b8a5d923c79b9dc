package se.tortevio.web.controller.api.error;

/**
 * The JSON body of an error answer: the code, its localized message and how the client shows it.
 */
public class RestErrorResponse {
	/**
	 * All fields are final; a response does not change once built.
	 */
	private final RestErrorCode code;
	private final String message;
	private final RestErrorDisplayType displayType;

	public RestErrorResponse(RestErrorCode code, String message, RestErrorDisplayType displayType) {
		this.code = code;
		this.message = message;
		this.displayType = displayType;
	}

	/**
	 * Jackson reads these getters, so the JSON fields are code, message and displayType.
	 */
	public RestErrorCode getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public RestErrorDisplayType getDisplayType() {
		return displayType;
	}
}
