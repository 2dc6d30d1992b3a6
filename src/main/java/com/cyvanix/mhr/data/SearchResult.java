package com.cyvanix.mhr.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the search API's answer: its top-level fields and the videos VideoSearchTask reads
 * from its list.
 */
public class SearchResult {
    private String explicit;
    private String hasMore;
    private int limit;
    private int page;
    private final List<VideoItem> videos = new ArrayList<VideoItem>();

    public void setExplicit(String explicit) {
        this.explicit = explicit;
    }

    public void setHasMore(String hasMore) {
        this.hasMore = hasMore;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<VideoItem> getVideos() {
        return videos;
    }
}
