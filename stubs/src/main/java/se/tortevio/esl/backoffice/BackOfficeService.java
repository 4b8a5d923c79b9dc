// Stand-in for the ESL server's back office interface: item changes made in the store.
package se.tortevio.esl.backoffice;

import java.util.HashMap;

import org.springframework.stereotype.Service;

import se.tortevio.esl.item.ItemService;

@Service
public class BackOfficeService {

    private final ItemService items;

    public BackOfficeService(ItemService items) {
        this.items = items;
    }

    public boolean updateItem(String itemId, HashMap<String, String> values) {
        return items.updateItem(itemId, values);
    }
}
