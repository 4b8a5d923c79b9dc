// Stand-in for the ESL server's link departments, kept in memory as saved by the infrastructure
// page; a host's department is the one its printer configuration names.
package se.tortevio.plframetransmission;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.infrastructure.LinkDepartment;
import se.tortevio.printstickers.PrinterConfigurationService;
import se.tortevio.serverapi.LinkTrxGroup;

@Service
public class LinkDepartmentService {

    private final Map<String, LinkDepartment> departments = new LinkedHashMap<>();
    private final PrinterConfigurationService printerConfiguration;

    public LinkDepartmentService(PrinterConfigurationService printerConfiguration) {
        this.printerConfiguration = printerConfiguration;
    }

    public synchronized List<LinkDepartment> getAllDepartments() {
        return new ArrayList<>(departments.values());
    }

    public synchronized Set<LinkDepartment> getLinkDepartments(String bsName) {
        return departments.values().stream().filter(d -> bsName.equals(d.getBSName())).collect(Collectors.toSet());
    }

    public synchronized void saveLinkDepartments(Set<LinkDepartment> saved) {
        saved.forEach(d -> departments.put(d.getId(), d));
    }

    public synchronized void deleteDepartment(String id) {
        departments.remove(id);
    }

    public synchronized LinkTrxGroup getLinkTrxGroupForDepartment(String department) {
        return departments.containsKey(department) ? new LinkTrxGroup(department) : LinkTrxGroup.undefined();
    }

    public LinkTrxGroup getLinkTrxGroupForHost(String hostName) {
        String department = hostName == null ? null : printerConfiguration.getHostNameLinkDepartment(hostName);
        return department == null ? LinkTrxGroup.undefined() : getLinkTrxGroupForDepartment(department);
    }
}
