// Stand-in for the ESL server's back office interface: item changes made in the store.
// The PFI files it lists are those the PFI backups wrote; the last update is the newest of the
// back-office updates the status service holds.
package se.tortevio.esl.backoffice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.general.UpdateStatus;
import se.tortevio.esl.item.ItemService;
import se.tortevio.esl.server.ServerStatusService;
import se.tortevio.systembackup.pfi.PfiBackupService;

@Service
public class BackOfficeService {

    private final ItemService items;
    @Autowired
    private PfiBackupService pfiBackups;
    @Autowired
    private ServerStatusService serverStatusService;

    public BackOfficeService(ItemService items) {
        this.items = items;
    }

    public boolean updateItem(String itemId, HashMap<String, String> values) {
        return items.updateItem(itemId, values);
    }

    /**
     * The PFI files made, by id, with the path of their result file.
     */
    public List<Map<String, Object>> getLegacyPfiInfo() {
        return pfiBackups.getResults();
    }

    public UpdateStatus getLastUpdateStatus() {
        List<UpdateStatus> updates = serverStatusService.getBackOfficeStatus(0).getUpdates();
        return updates.isEmpty() ? null : updates.get(0);
    }
}
