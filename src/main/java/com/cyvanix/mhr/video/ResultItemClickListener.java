/*
 * Opens the player for a tapped search result. It takes the result's video by list position and
 * chooses the first valid URL among the page URL and the stream, alternate and fallback URLs. It
 * then starts the player activity for a result, with that URL and the video id as extras.
 */
package com.cyvanix.mhr.video;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvanix.mhr.data.SearchResult;
import com.cyvanix.mhr.data.VideoItem;

class ResultItemClickListener implements AdapterView.OnItemClickListener {
    final SearchResult searchResult;
    final SearchResultsListener parent;

    ResultItemClickListener(
            SearchResultsListener listener,
    SearchResult result) {
        parent = listener;
        searchResult = result;
    }

    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        VideoItem video = searchResult.getVideos().get(position);

        String vidUrl = MainActivity.getVideoPageUrl(parent.activity, video);

        // The fallbacks are tried in order: stream, then alternate, then fallback. If none of the
        // four URLs is valid, the page URL built first is still sent.
        if (!MainActivity.isValidUrl(parent.activity, vidUrl)) {
            if (MainActivity.isValidUrl(parent.activity, video.getStreamUrl())) {
                vidUrl = video.getStreamUrl();
            } else {
                if (MainActivity.isValidUrl(parent.activity, video.getAlternateUrl())) {
                    vidUrl = video.getAlternateUrl();
                } else {
                    if (MainActivity.isValidUrl(parent.activity, video.getFallbackUrl())) {
                        vidUrl = video.getFallbackUrl();
                    }

                }
            }
        }

        Intent intent = new Intent(parent.activity, VideoPlayerActivity.class);
        intent.putExtra("url", vidUrl);
        intent.putExtra("video_id", video.getId());
        // Request code 1 comes back to the main activity's onActivityResult when the player
        // finishes.
        parent.activity.startActivityForResult(intent, 1);
    }
}
