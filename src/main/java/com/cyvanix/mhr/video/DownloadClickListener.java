/*
 * Handles a row's download button. A click opens the adapter's quality dialog for the video this
 * listener was created with, passing that video's id and title.
 */
package com.cyvanix.mhr.video;

import android.view.View;

import com.cyvanix.mhr.data.VideoItem;

class DownloadClickListener implements View.OnClickListener {
    final VideoListAdapter adapter;
    final VideoItem video;

    DownloadClickListener(VideoListAdapter listAdapter, VideoItem item) {
        adapter = listAdapter;
        video = item;
    }

    public void onClick(View view) {
        adapter.showQualityDialog(video.getId(), video.getTitle());
    }
}
