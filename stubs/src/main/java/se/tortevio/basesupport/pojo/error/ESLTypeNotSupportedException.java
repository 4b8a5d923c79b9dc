// Stand-in for the ESL server's refusal of a label type that has no product in the label catalogue.
package se.tortevio.basesupport.pojo.error;

public class ESLTypeNotSupportedException extends RuntimeException {

    public ESLTypeNotSupportedException(String message) {
        super(message);
    }
}
