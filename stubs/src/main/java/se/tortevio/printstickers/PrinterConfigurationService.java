// Stand-in for the ESL server's printer configuration, in memory: the printers installed on the
// server (named by the setting tortevio.printers), the sticker sizes they print, and the print
// settings of each host (its printer, sticker size, ESL model and the link department its links
// go to). The ESL model printed by default is the first one with an overlay.
package se.tortevio.printstickers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import se.tortevio.Remote.Remotable;
import se.tortevio.commons.web.PrintHostConfiguration;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.jpa.entity.StickerSize;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.print.RemotePrintHost;

@Service
public class PrinterConfigurationService {

    private final List<StickerSize> stickerSizes = Arrays.asList(new StickerSize(1, "40 x 30 mm"), new StickerSize(2, "60 x 40 mm"));
    private List<RemotePrintHost> hosts = new ArrayList<>();
    private final ESLConfigurationService catalogue;

    public PrinterConfigurationService(ESLConfigurationService catalogue) {
        this.catalogue = catalogue;
    }

    public synchronized String getHostNameLinkDepartment(String hostName) {
        return hosts.stream().filter(h -> h.getHostName().equals(hostName)).map(RemotePrintHost::getLinkDepartment).findFirst().orElse(null);
    }

    public ESLModel getDefaultPrintEslModel() {
        return catalogue.getAllModels().stream().filter(m -> catalogue.modelHasOverlay(m.getId())).findFirst().orElse(catalogue.getModel(new ConfigId(1)));
    }

    public List<String> getPrinterNames() {
        return Arrays.asList(System.getProperty("tortevio.printers", "Printer 1,Printer 2").split(","));
    }

    public List<StickerSize> getAllStickerSizes() {
        return stickerSizes;
    }

    public synchronized List<RemotePrintHost> getPrinterConfiguration() {
        return new ArrayList<>(hosts);
    }

    /** Replaces the hosts' settings; a host without a name is left out. */
    public synchronized void savePrinterConfiguration(List<? extends PrintHostConfiguration> saved) {
        hosts = saved.stream().map(Remotable::getRemoteObject).filter(h -> h.getHostName() != null && !h.getHostName().isEmpty())
                .collect(Collectors.toList());
    }
}
