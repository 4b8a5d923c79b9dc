// Stand-in for the ESL server's refusal of a print or save of a print batch.
package se.tortevio.printstickers;

public class PrintStickersException extends Exception {

    public PrintStickersException(String message) {
        super(message);
    }
}
