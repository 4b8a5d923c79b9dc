package se.tortevio.web.service.routeplanning;

/**
 * Checked exception for a route planning that leaves zones unvisited.
 */
public class NoRouteFoundException extends Exception {

	/**
	 * The message is the only detail carried; no cause is attached.
	 */
	public NoRouteFoundException(String message) {
		super(message);
	}
}
