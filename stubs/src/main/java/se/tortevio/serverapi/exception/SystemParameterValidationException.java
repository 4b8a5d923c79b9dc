// Stand-in for the ESL server's refusal of a system parameter value.
package se.tortevio.serverapi.exception;

public class SystemParameterValidationException extends RuntimeException {

    public SystemParameterValidationException(String message) {
        super(message);
    }
}
