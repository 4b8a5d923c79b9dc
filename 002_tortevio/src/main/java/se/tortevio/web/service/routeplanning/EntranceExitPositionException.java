/*
 * Checked exception that only passes a message, a cause or both on to Exception.
 */
package se.tortevio.web.service.routeplanning;

public class EntranceExitPositionException extends Exception {

	public EntranceExitPositionException(String message) {
		super(message);
	}

	public EntranceExitPositionException(String message, Throwable cause) {
		super(message, cause);
	}

	public EntranceExitPositionException(Throwable cause) {
		super(cause);
	}
}
