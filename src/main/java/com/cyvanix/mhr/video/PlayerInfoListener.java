/*
 * Shows the player activity's loading view and progress bar while MediaPlayer reports buffering,
 * and hides both when buffering ends. Other info codes change nothing.
 */
package com.cyvanix.mhr.video;

import android.media.MediaPlayer;
import android.view.View;

class PlayerInfoListener implements MediaPlayer.OnInfoListener {
    final VideoPlayerActivity activity;

    PlayerInfoListener(VideoPlayerActivity playerActivity) {
        activity = playerActivity;
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                activity.loadingView.setVisibility(View.VISIBLE);
                activity.progressBar.setVisibility(View.VISIBLE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                activity.loadingView.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.GONE);
                break;

        }


        // Returns false for every code, so MediaPlayer treats the info as not handled here.
        return false;
    }
}
