// Stand-in for the ESL server's search result of items.
package se.tortevio.serverapi.search;

import java.util.List;

import se.tortevio.Remote.RemoteItem;

public class ItemSearchResult extends SearchResult<RemoteItem> {

    public ItemSearchResult(SearchType search, List<RemoteItem> result, int total, int page, int pageSize) {
        super(search, result, total, page, pageSize);
    }
}
