// Stand-in for the ESL server's failure to change its database.
package se.tortevio.jpa.exception;

public class PricerDBException extends Exception {

    public PricerDBException(String message) {
        super(message);
    }
}
