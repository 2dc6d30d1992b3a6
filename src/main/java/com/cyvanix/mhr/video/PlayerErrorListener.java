/*
 * Handles any playback error the same way: it shows a long toast and finishes the player activity.
 */
package com.cyvanix.mhr.video;

import android.media.MediaPlayer;
import android.widget.Toast;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    final VideoPlayerActivity activity;

    PlayerErrorListener(VideoPlayerActivity playerActivity) {
        activity = playerActivity;
    }

    public boolean onError(MediaPlayer player, int what, int extra) {
        Toast.makeText(this.activity, "This Format is not Supported on your device", Toast.LENGTH_LONG).show();
        this.activity.finish();
        // Returning false tells MediaPlayer the error was not handled, so it also calls its
        // completion listener, if one is set.
        return false;
    }
}
