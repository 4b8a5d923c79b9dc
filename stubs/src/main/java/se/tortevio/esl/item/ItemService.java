// Stand-in for the ESL server's items: read at start from the data file items.json (one object of
// property values per item, with ITEMID and ITEM_NAME), their delayed updates from
// delayedUpdates.json (property values with ITEMID and VALID_FROM), and the links the label
// stand-in holds.
package se.tortevio.esl.item;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.Remote.RemoteItem;
import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.util.R3ServerFileUtil;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.pricerlabel.service.PricerLabelService;

@Service
public class ItemService {

    private final Map<String, Map<String, String>> items = new LinkedHashMap<>();
    private final Map<String, Date> updated = new HashMap<>();
    private final List<Map<String, String>> delayed = (List) R3ServerFileUtil.readDataFile("delayedUpdates.json", Map.class);

    @Autowired
    private PricerLabelService labels;

    public ItemService() {
        for (Map<String, String> item : (List<Map<String, String>>) (List) R3ServerFileUtil.readDataFile("items.json", Map.class)) {
            items.put(item.get("ITEMID"), item);
            updated.put(item.get("ITEMID"), new Date());
        }
    }

    public synchronized RemoteItem getItemRemote(String itemId) {
        Map<String, String> item = items.get(itemId);
        return item == null ? null : new RemoteItem(new HashMap<>(item));
    }

    public synchronized Item getItem(String itemId) {
        Map<String, String> item = items.get(itemId);
        return item == null ? null : new Item(new HashMap<>(item));
    }

    public synchronized List<RemoteItem> getAllItems() {
        return items.keySet().stream().map(this::getItemRemote).collect(Collectors.toList());
    }

    public synchronized Date getUpdated(String itemId) {
        return updated.get(itemId);
    }

    /** Changes the given property values of an item; false for an unknown item. */
    public synchronized boolean updateItem(String itemId, Map<String, String> values) {
        Map<String, String> item = items.get(itemId);
        if (item == null) {
            return false;
        }
        item.putAll(values);
        updated.put(itemId, new Date());
        labels.itemChanged(itemId);
        return true;
    }

    public synchronized List<RemoteItem> getItemDelayed(String itemId) {
        return delayed.stream().filter(d -> itemId.equals(d.get("ITEMID"))).map(d -> new RemoteItem(new HashMap<>(d)))
                .collect(Collectors.toList());
    }

    /** Item ids of the item with that id and of the items whose name holds the text, ignoring case. */
    public synchronized List<String> supplementaryItemSearch(String text) {
        return items.values().stream().filter(i -> text.equals(i.get("ITEMID")) || i.getOrDefault("ITEM_NAME", "").toLowerCase().contains(text.toLowerCase()))
                .map(i -> i.get("ITEMID")).collect(Collectors.toList());
    }

    public List<RemoteItem> getLinkedItems(ESLBarcode barcode) throws InvalidBarcodeException, UnknownDeviceTypeException {
        List<RemoteItem> linked = new ArrayList<>();
        for (String itemId : labels.getLinkedItemIdsChecked(barcode).values()) {
            RemoteItem item = getItemRemote(itemId);
            linked.add(item != null ? item : new RemoteItem(new HashMap<>(Map.of("ITEMID", itemId))));
        }
        return linked;
    }

    public Map<String, String> getPLInfo(String barcode) {
        return labels.getPLProperties(barcode);
    }

    public synchronized int getItemsCount() {
        return items.size();
    }

    public int getNumberOfLinkedItems() {
        return labels.getLinkedItemIdSet().size();
    }

    /** Rows of date and number of delayed updates valid from that date (VALID_FROM starts yyyy-MM-dd). */
    public synchronized List<Object[]> getDelayedUpdatesGroupedByDate() {
        Map<String, Long> byDate = delayed.stream().collect(Collectors.groupingBy(d -> d.get("VALID_FROM").substring(0, 10), TreeMap::new, Collectors.counting()));
        return byDate.entrySet().stream().map(e -> new Object[] {java.sql.Date.valueOf(e.getKey()), e.getValue()}).collect(Collectors.toList());
    }
}
