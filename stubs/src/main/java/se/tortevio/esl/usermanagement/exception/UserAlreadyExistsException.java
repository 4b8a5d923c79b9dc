// Stand-in for the ESL server's refusal of a user name that is taken.
package se.tortevio.esl.usermanagement.exception;

public class UserAlreadyExistsException extends RuntimeException {
}
