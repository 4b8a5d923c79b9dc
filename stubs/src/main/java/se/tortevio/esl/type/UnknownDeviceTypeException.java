// Stand-in for the ESL server's refusal of a barcode of no known device type.
package se.tortevio.esl.type;

public class UnknownDeviceTypeException extends Exception {

    public UnknownDeviceTypeException(String message) {
        super(message);
    }
}
