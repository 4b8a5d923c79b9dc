/*
 * Turns exceptions raised while handling REST requests into a RestErrorResponse that holds a
 * RestErrorCode, a localized message, a display type and the code's HTTP status. Each handler logs
 * the request URI and method, picks a code, and calls createErrorResponse, which looks up the
 * message and fills in the display type. Spring picks the handler whose declared exception type is
 * closest to the thrown one, so the Exception handler gets only what the other handlers do not
 * match.
 */
package se.tortevio.web.controller.api.error;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.esl.usermanagement.exception.NotAuthorizedException;
import se.tortevio.esl.usermanagement.exception.UserAlreadyExistsException;
import se.tortevio.esl.usermanagement.models.User;
import se.tortevio.web.util.CachingRmiMessageSource;

public class RestErrorController {
	private static final Logger log = LogManager.getLogger(RestErrorController.class);

	@Autowired
	private CachingRmiMessageSource messageSource;

	@Autowired
	private HttpServletRequest servletRequest;

	@ExceptionHandler({RestErrorException.class})
	@ResponseBody
	public ResponseEntity<RestErrorResponse> handleError(HttpServletRequest request, RestErrorException e) {
		logWarning(request, e);

		// The exception's own display type is passed on as it is; when it is null,
		// createErrorResponse falls back to the code's default.
		return createErrorResponse(e.getRestErrorCode(), e.getRestErrorDisplayType());
	}

	@ExceptionHandler({NotAuthorizedException.class, AccessDeniedException.class})
	@ResponseBody
	public ResponseEntity<RestErrorResponse> handleError(HttpServletRequest request, RuntimeException e) {
		logWarning(request, e);

		return createErrorResponse(RestErrorCode.NOT_AUTHORIZED);
	}

	@ExceptionHandler({UserAlreadyExistsException.class})
	@ResponseBody
	public ResponseEntity<RestErrorResponse> handleError(HttpServletRequest request, UserAlreadyExistsException e) {
		logWarning(request, e);

		return createErrorResponse(RestErrorCode.USERNAME_ALREADY_EXIST);
	}

	@ExceptionHandler({InvalidBarcodeException.class})
	@ResponseBody
	public ResponseEntity<RestErrorResponse> handleError(HttpServletRequest request, InvalidBarcodeException e) {
		logWarning(request, e);

		return createErrorResponse(RestErrorCode.INVALID_BARCODE);
	}

	@ExceptionHandler(UnknownDeviceTypeException.class)
	@ResponseBody
	public ResponseEntity<RestErrorResponse> handleError(HttpServletRequest request, UnknownDeviceTypeException e) {
		logWarning(request, e);
		return createErrorResponse(RestErrorCode.UNKNOWN_DEVICE_TYPE);
	}

	@ExceptionHandler({ Exception.class })
	@ResponseBody
	public ResponseEntity<RestErrorResponse> handleError(HttpServletRequest request, Exception e) {
		logWarning(request, e);

		return createErrorResponse(RestErrorCode.UNKNOWN_SERVER_ERROR);
	}

	private void logWarning(HttpServletRequest request, Exception e) {
		log.warn("L45441 : Exception thrown requesting " + request.getRequestURI() + ", method " + request.getMethod(), e);
	}

	private ResponseEntity<RestErrorResponse> createErrorResponse(RestErrorCode errorCode) {
		return createErrorResponse(errorCode, null);
	}

	private ResponseEntity<RestErrorResponse> createErrorResponse(RestErrorCode errorCode, RestErrorDisplayType errorDisplayType) {
		// For NOT_AUTHORIZED the key is error.code.NOT_AUTHORIZED. The locale comes from the
		// injected request rather than from a parameter, which lets the single-argument overload
		// work without one.
		String errorMessage = messageSource.getMessage("error.code." + errorCode.name(), null, servletRequest.getLocale());

		if (errorDisplayType == null) errorDisplayType = errorCode.getDefaultErrorDisplayType();

		// Null headers send the body with no added headers, and the status comes from the code,
		// e.g. 400 for INVALID_BARCODE.
		return new ResponseEntity<>(new RestErrorResponse(errorCode, errorMessage, errorDisplayType), null, errorCode.getHttpStatus());
	}

	public User getLoggedInUser() {
		// getSession(false) never creates a session; it returns null when none exists.
		return (User) servletRequest.getSession(false).getAttribute("loggedInUser");
	}
}
