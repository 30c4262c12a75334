// Stand-in for the Baidu search SDK's SearchResult (not served by any registry): the base of the
// GeoCoder's results, with its error state.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR
    }

    /**
     * This error is always NO_ERROR here, while Baidu's search sets another value when a search
     * fails.
     */
    public ERRORNO error = ERRORNO.NO_ERROR;
}
