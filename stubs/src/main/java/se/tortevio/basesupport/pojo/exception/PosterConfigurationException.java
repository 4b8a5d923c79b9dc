// Stand-in for the ESL server's failure to reach a poster screen with a command.
package se.tortevio.basesupport.pojo.exception;

public class PosterConfigurationException extends Exception {

    public PosterConfigurationException(String message) {
        super(message);
    }
}
