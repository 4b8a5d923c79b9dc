// Stand-in for the ESL server's search result: the search that ran, one page of rows and the
// number of rows found.
package se.tortevio.serverapi.search;

import java.util.List;

import lombok.Data;

@Data
public class SearchResult<T> {

    private final SearchType search;
    private final List<T> result;
    private final int total;
    private final int page;
    private final int pageSize;
}
