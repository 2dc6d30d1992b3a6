/*
 * A plain holder for one video's fields, set through setters and read through getters, with no
 * parsing or checks: each field stays null, 0 or 0.0 until it is set, except playable, which
 * starts true.
 */
package com.cyvanix.mhr.data;

/**
 * One search result. The low quality URL is the 240 link that VideoUrlTask resolves; the stream,
 * alternate and fallback URLs are the candidates ResultItemClickListener tries.
 */
public class VideoItem {
    /**
     * The id alone is enough to build the page address in MainActivity.getVideoPageUrl ("x5a1"
     * gives one ending in /video/x5a1_something_goes_here), and VideoPlayerActivity fills only
     * this field.
     */
    private String id;
    private String title;
    private String date;
    private int views;
    private String thumbnailUrl;
    private double duration;
    private String lowQualityUrl;
    private String streamUrl;
    private String alternateUrl;
    private String fallbackUrl;
    /**
     * Defaults to true, and setPlayable is the only member that changes it.
     */
    private boolean playable = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public String getLowQualityUrl() {
        return lowQualityUrl;
    }

    public void setLowQualityUrl(String lowQualityUrl) {
        this.lowQualityUrl = lowQualityUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getAlternateUrl() {
        return alternateUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }
}
