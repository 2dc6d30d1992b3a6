/*
 * Callback for a video search: onResults gets the parsed result, and onError gets the exception
 * that stopped the search.
 */
package com.cyvanix.mhr.video;

import com.cyvanix.mhr.data.SearchResult;

public interface VideoSearchListener {
    public void onResults(SearchResult result);

    public void onError(Exception error);
}
