// Stand-in for the ESL server's refusal of values that break its constraints.
package se.tortevio.serverapi.exception;

public class ApiConstraintViolationException extends Exception {

    public ApiConstraintViolationException(String message) {
        super(message);
    }
}
