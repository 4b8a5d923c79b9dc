// Stand-in for the ESL server's search of items and ESLs over the item and label stand-ins:
// filters by the search type and word, sorts by a column and returns one page. ESL rows hold
// PLBARCODE, MODEL, PLSTATE, the link position and the linked item's values.
package se.tortevio.search;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import se.tortevio.Remote.RemoteItem;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.transmission.TransmissionPriority;
import se.tortevio.commons.enums.EslDisplayType;
import se.tortevio.esl.item.ItemService;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.serverapi.search.ItemSearchResult;
import se.tortevio.serverapi.search.SearchResult;
import se.tortevio.serverapi.search.SearchType;
import se.tortevio.serverapi.search.SortDirection;

@Service
public class SearchService {

    private final ItemService items;
    private final PricerLabelService labels;
    private final ESLConfigurationService catalogue;

    public SearchService(ItemService items, PricerLabelService labels, ESLConfigurationService catalogue) {
        this.items = items;
        this.labels = labels;
        this.catalogue = catalogue;
    }

    public SearchResult search(SearchType type, String word, String sortColumn, SortDirection direction, int page, int pageSize) {
        String w = word == null ? "" : word.trim();
        if (type == SearchType.ITEM_BY_ITEMID_OR_ITEMNAME) {
            type = items.getItemRemote(w) != null ? SearchType.ITEM_BY_ITEMID_MATCH
                    : find(SearchType.ITEM_BY_ITEMID_FULLTEXT, w).isEmpty() ? SearchType.ITEM_BY_ITEMNAME : SearchType.ITEM_BY_ITEMID_FULLTEXT;
        }
        List<Map<String, String>> rows = find(type, w);
        String column = sortColumn != null ? sortColumn : type.getResultType() == SearchType.SearchResultType.ITEM ? "ITEMID" : "PLBARCODE";
        Comparator<Map<String, String>> order = Comparator.comparing(r -> r.getOrDefault(column, ""));
        rows.sort(direction == SortDirection.DESCENDING ? order.reversed() : order);
        int from = (int) Math.min(Math.max(page - 1, 0) * (long) pageSize, rows.size());
        List<Map<String, String>> shown = rows.subList(from, (int) Math.min((long) from + pageSize, rows.size()));
        if (type.getResultType() == SearchType.SearchResultType.ITEM) {
            return new ItemSearchResult(type, shown.stream().map(RemoteItem::new).collect(Collectors.toList()), rows.size(), page, pageSize);
        }
        return new SearchResult<>(type, new ArrayList<>(shown), rows.size(), page, pageSize);
    }

    private List<Map<String, String>> find(SearchType type, String w) {
        List<Map<String, String>> eslRows = eslRows();
        Function<Predicate<Map<String, String>>, List<Map<String, String>>> esl = p -> eslRows.stream().filter(p).collect(Collectors.toList());
        Function<Predicate<Map<String, String>>, List<Map<String, String>>> itemsOfEsl = p -> itemRows(i -> esl.apply(p).stream().anyMatch(r -> i.get("ITEMID").equals(r.get("ITEMID"))));
        switch (type) {
            case ITEM_BY_ITEMID_MATCH: return itemRows(i -> i.get("ITEMID").equals(w));
            case ITEM_BY_ITEMID_FULLTEXT: return itemRows(i -> i.get("ITEMID").contains(w));
            case ITEM_BY_ITEMNAME: return itemRows(i -> i.getOrDefault("ITEM_NAME", "").toLowerCase().contains(w.toLowerCase()));
            case ITEM_BY_ESLMODEL: return itemsOfEsl.apply(r -> w.equals(r.get("MODEL")));
            case ITEM_LINKED: return itemRows(i -> labels.getLinkedItemIdSet().contains(i.get("ITEMID")));
            case ITEM_BY_UPDATED_DATE: return itemRows(i -> !items.getUpdated(i.get("ITEMID")).before(since(w)));
            case ITEM_ALL: return itemRows(i -> true);
            case ITEM_BY_ITEMIPF: return itemRows(i -> w.equals(i.get("ITEMIPF")));
            case ITEM_DELAYED_UPDATES: return itemRows(i -> !items.getItemDelayed(i.get("ITEMID")).isEmpty());
            case ITEM_BY_ESL_ROAMING: return itemsOfEsl.apply(r -> "2".equals(r.get("PLSTATE")));
            case ITEM_BY_ESL_WAITING: return itemsOfEsl.apply(r -> "1".equals(r.get("PLSTATE")));
            case ITEM_BY_ESL_OK: return itemsOfEsl.apply(r -> "0".equals(r.get("PLSTATE")));
            case ESL_BY_PLBARCODE: return esl.apply(r -> r.get("PLBARCODE").contains(w));
            case ESL_BY_ITEMID: return esl.apply(r -> r.getOrDefault("ITEMID", "").contains(w) && r.containsKey("ITEMID"));
            case ESL_BY_ITEMID_MATCH: return esl.apply(r -> w.equals(r.get("ITEMID")));
            case ESL_SHORT_BY_ESLMODEL: return esl.apply(r -> w.equals(r.get("MODEL")));
            case ESL_WAITING: return esl.apply(r -> "1".equals(r.get("PLSTATE")));
            case ESL_ROAMING: return esl.apply(r -> "2".equals(r.get("PLSTATE")));
            case ESL_DEEP_ROAMING: return esl.apply(r -> "3".equals(r.get("PLSTATE")));
            case ESL_LOW_BATTERY: return esl.apply(r -> "1".equals(r.get("PLBATTERYSTATUS")));
            case ESL_STATE_5: return esl.apply(r -> "5".equals(r.get("PLSTATE")));
            case ESL_FAILED: return esl.apply(r -> "6".equals(r.get("PLSTATE")) || "true".equals(r.get("FAILED_UNLINK")));
            case ESL_WAITING_FOR_PRICE: return esl.apply(r -> "1".equals(r.get("PRICESTATUS")) && r.containsKey("ITEMID"));
            case ESL_BY_UPDATED_DATE: return esl.apply(r -> r.get("LASTUPDATETIME") != null && !java.sql.Timestamp.valueOf(r.get("LASTUPDATETIME")).before(since(w)));
            default: return esl.apply(r -> EslDisplayType.POSTER.name().equals(r.get("DISPLAY")));
        }
    }

    /** A date written yyyy-MM-dd; any other text finds nothing. */
    private static Date since(String date) {
        try {
            return java.sql.Date.valueOf(date);
        } catch (IllegalArgumentException e) {
            return new Date(Long.MAX_VALUE);
        }
    }

    private List<Map<String, String>> itemRows(Predicate<Map<String, String>> filter) {
        return items.getAllItems().stream().map(RemoteItem::getItemProperties).filter(filter).collect(Collectors.toList());
    }

    private List<Map<String, String>> eslRows() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (PricerLabelService.Label label : labels.getLabels()) {
            Map<String, String> row = new HashMap<>();
            row.put("PLBARCODE", label.getBarcode());
            row.put("PLSTATE", label.getState());
            row.put("PLBATTERYSTATUS", label.getBattery());
            row.put("PRICESTATUS", label.getPriceStatus());
            row.put("FAILED_UNLINK", String.valueOf(label.isFailedUnlink()));
            if (label.getLastUpdateTime() != null) {
                row.put("LASTUPDATETIME", label.getLastUpdateTime().toString());
            }
            ESLModel model = label.getModel() == null ? null : catalogue.getModel(label.getModel());
            if (model != null) {
                row.put("MODEL", model.getName());
                row.put("DISPLAY", model.getProduct().getDisplayType().name());
            }
            if (label.getLinks().isEmpty()) {
                rows.add(row);
            }
            label.getLinks().forEach((position, itemId) -> {
                Map<String, String> linkRow = new HashMap<>(row);
                RemoteItem item = items.getItemRemote(itemId);
                linkRow.putAll(item != null ? item.getItemProperties() : Map.of("ITEMID", itemId));
                linkRow.put("LINKORDER", String.valueOf(position));
                rows.add(linkRow);
            });
        }
        return rows;
    }

    public void unlinkAllWithoutResponse() {
        labels.unlinkAll();
    }

    /** Sends an update to every ESL the search finds, or to every ESL linked to an item it finds. */
    public void forceUpdateBySearch(SearchType type, String word) {
        List<Map<String, String>> rows = find(type, word == null ? "" : word.trim());
        for (Map<String, String> row : eslRows()) {
            boolean found = type.getResultType() == SearchType.SearchResultType.ESL ? rows.stream().anyMatch(r -> r.get("PLBARCODE").equals(row.get("PLBARCODE")))
                    : rows.stream().anyMatch(r -> r.get("ITEMID").equals(row.get("ITEMID")));
            if (found) {
                try {
                    labels.forcedUpdate(new ValidESLBarcode(row.get("PLBARCODE")), TransmissionPriority.Update);
                } catch (Exception e) {
                    // an IR key or a barcode of no known type gets no update
                }
            }
        }
    }
}
