// Stand-in for the ESL server's print settings used by default: those of the first host in the
// printer configuration, none before a host is configured.
package se.tortevio.printstickers;

import org.springframework.stereotype.Service;

import se.tortevio.commons.web.PrintModelConfiguration;

@Service
public class PrinterConfigurationServiceInternal {

    private final PrinterConfigurationService printers;

    public PrinterConfigurationServiceInternal(PrinterConfigurationService printers) {
        this.printers = printers;
    }

    public PrintModelConfiguration getDefaultPrintModel() {
        return printers.getPrinterConfiguration().stream().findFirst().orElse(null);
    }
}
