// Stand-in for the ESL server's refusal to save item property settings; the message is a text key.
package se.tortevio.basesupport.pojo.exception;

public class ItemPropertyNotSavedException extends Exception {

    public ItemPropertyNotSavedException(String messageKey) {
        super(messageKey);
    }
}
