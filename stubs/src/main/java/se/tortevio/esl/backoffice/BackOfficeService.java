// Stand-in for the ESL server's back office interface: item changes made in the store.
// The PFI files it lists are those the PFI backups wrote.
package se.tortevio.esl.backoffice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.esl.item.ItemService;
import se.tortevio.systembackup.pfi.PfiBackupService;

@Service
public class BackOfficeService {

    private final ItemService items;
    @Autowired
    private PfiBackupService pfiBackups;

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
}
