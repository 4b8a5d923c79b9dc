// Stand-in for the ESL server's printer configuration: the link department each host uses and
// the ESL model printed by default, in memory.
package se.tortevio.printstickers;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.serverapi.ec.ConfigId;

@Service
public class PrinterConfigurationService {

    private final Map<String, String> hostDepartments = new HashMap<>();
    private final ESLConfigurationService catalogue;

    public PrinterConfigurationService(ESLConfigurationService catalogue) {
        this.catalogue = catalogue;
    }

    public synchronized String getHostNameLinkDepartment(String hostName) {
        return hostDepartments.get(hostName);
    }

    public ESLModel getDefaultPrintEslModel() {
        return catalogue.getAllModels().stream().filter(m -> catalogue.modelHasOverlay(m.getId())).findFirst().orElse(catalogue.getModel(new ConfigId(1)));
    }
}
