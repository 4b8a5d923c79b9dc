// Stand-in for the ESL server's failure to set up a base station, e.g. one that does not exist.
package se.tortevio.basesupport.misc;

public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }
}
