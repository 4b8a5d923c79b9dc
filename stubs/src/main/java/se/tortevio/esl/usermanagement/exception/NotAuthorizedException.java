// Stand-in for the ESL server's refusal of an action the user may not do.
package se.tortevio.esl.usermanagement.exception;

public class NotAuthorizedException extends RuntimeException {
}
