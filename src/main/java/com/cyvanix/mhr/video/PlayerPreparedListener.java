/*
 * Runs once the media is prepared: it hides both loading indicators, starts the video view and
 * anchors the media controller to the frame view.
 */
package com.cyvanix.mhr.video;

import android.media.MediaPlayer;
import android.view.View;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoPlayerActivity activity;

    PlayerPreparedListener(VideoPlayerActivity playerActivity) {
        activity = playerActivity;
    }

    public void onPrepared(MediaPlayer player) {

        this.activity.loadingView.setVisibility(View.GONE);
        this.activity.progressBar.setVisibility(View.GONE);
        this.activity.videoView.start();
        // The controller is anchored to the activity's frame view only at this point, after
        // playback has begun.
        this.activity.mediaController.setAnchorView(this.activity.findViewById(R.id.frame));

    }
}
