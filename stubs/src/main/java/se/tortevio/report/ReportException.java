// Stand-in for the ESL server's failure to generate a report.
package se.tortevio.report;

public class ReportException extends Exception {

    public ReportException(String message) {
        super(message);
    }
}
