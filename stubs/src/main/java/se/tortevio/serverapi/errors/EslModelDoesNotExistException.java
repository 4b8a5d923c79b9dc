// Stand-in for the ESL server's refusal of an ESL model id it does not know.
package se.tortevio.serverapi.errors;

public class EslModelDoesNotExistException extends RuntimeException {
}
