// Stand-in for the ESL server's print settings of a layout: the printer it goes to.
package se.tortevio.commons.web;

public interface PrintModelConfiguration {

    String getPrinter();
}
