/*
 * Connects the URL lookup to playback. When the URL is ready, it starts the player activity's
 * playback with the saved state and the video's low-quality URL. When the lookup fails, it marks
 * the video unplayable, finishes the activity and shows a toast.
 */
package com.cyvanix.mhr.video;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvanix.mhr.data.VideoItem;

class PlayerLoadListener implements VideoUrlListener {
    final VideoPlayerActivity activity;
    final Bundle bundle;
    final VideoItem video;

    PlayerLoadListener(VideoPlayerActivity playerActivity, Bundle savedInstanceState, VideoItem videoItem) {
        activity = playerActivity;
        bundle = savedInstanceState;
        video = videoItem;
    }

    public void onVideoReady(VideoItem video, int position, ImageView playButton) {


        try {

            // Reads the video given at construction, not the video parameter, and swallows any
            // exception thrown while playback starts.
            activity.startPlayback(bundle, this.video.getLowQualityUrl());

        } catch (Exception e) {

        }
    }

    public void onUrlError(Exception error, int position) {
        this.video.setPlayable(false);
        this.activity.finish();
        Toast.makeText(this.activity, "Cant play this video", Toast.LENGTH_SHORT).show();

    }
}
