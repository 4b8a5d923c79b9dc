// Stand-in for the ESL server's failure to reach the cloud.
package se.tortevio.basesupport.pojo.error;

public class PricerCloudCommunicationException extends Exception {

    public PricerCloudCommunicationException(String message) {
        super(message);
    }
}
