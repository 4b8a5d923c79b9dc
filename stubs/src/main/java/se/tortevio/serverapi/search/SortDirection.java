// Stand-in for the ESL server's sort directions of a search.
package se.tortevio.serverapi.search;

public enum SortDirection {
    ASCENDING, DESCENDING
}
