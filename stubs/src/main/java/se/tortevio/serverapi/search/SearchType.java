// Stand-in for the ESL server's searches, by the numbers the search page offers; each finds
// items or ESLs.
package se.tortevio.serverapi.search;

import java.util.Arrays;

public enum SearchType {
    ITEM_BY_ITEMID_OR_ITEMNAME(0), ITEM_BY_ITEMID_FULLTEXT(1), ITEM_BY_ITEMNAME(2), ITEM_BY_ESLMODEL(3), ITEM_LINKED(4),
    ITEM_BY_ITEMID_MATCH(5), ITEM_BY_UPDATED_DATE(6), ITEM_ALL(7), ITEM_BY_ITEMIPF(8), ITEM_DELAYED_UPDATES(22),
    ITEM_BY_ESL_ROAMING(27), ITEM_BY_ESL_WAITING(28), ITEM_BY_ESL_OK(29),
    ESL_BY_PLBARCODE(11), ESL_BY_ITEMID(12), ESL_SHORT_BY_ESLMODEL(13), ESL_WAITING(14), ESL_ROAMING(15),
    ESL_DEEP_ROAMING(16), ESL_LOW_BATTERY(17), ESL_BY_ITEMID_MATCH(18), ESL_STATE_5(19), ESL_FAILED(20),
    ESL_WAITING_FOR_PRICE(21), ESL_BY_UPDATED_DATE(23), ESL_ALL_POSTERS(26);

    public enum SearchResultType {
        ITEM, ESL
    }

    private final int searchNumber;

    SearchType(int searchNumber) {
        this.searchNumber = searchNumber;
    }

    public int getSearchNumber() {
        return searchNumber;
    }

    public SearchResultType getResultType() {
        return name().startsWith("ESL") ? SearchResultType.ESL : SearchResultType.ITEM;
    }

    public static SearchType bySearchNumber(int searchNumber) {
        return Arrays.stream(values()).filter(t -> t.searchNumber == searchNumber).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No search number " + searchNumber));
    }
}
