// Stand-in for the ESL server's refusal of a malformed ESL barcode.
package se.tortevio.basesupport.pojo.exception;

public class InvalidBarcodeException extends Exception {

    public InvalidBarcodeException(String message) {
        super(message);
    }
}
