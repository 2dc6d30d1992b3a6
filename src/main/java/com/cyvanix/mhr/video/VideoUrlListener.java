/*
 * Callback for a URL lookup. onVideoReady gets the updated video with its list position and play
 * button, and onUrlError gets the exception and the position.
 */
package com.cyvanix.mhr.video;

import android.widget.ImageView;

import com.cyvanix.mhr.data.VideoItem;

public interface VideoUrlListener {
    public void onVideoReady(VideoItem video, int position, ImageView playButton);

    public void onUrlError(Exception error, int position);

}
