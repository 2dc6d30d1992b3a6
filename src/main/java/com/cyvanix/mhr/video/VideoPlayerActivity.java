/*
 * Plays a video in a VideoView that has a MediaController and prepared, error and info listeners,
 * and resolves its link in the background. onCreate runs a VideoUrlTask for an item that holds
 * only the "video_id" extra, and the task's PlayerLoadListener gets the result.
 */
package com.cyvanix.mhr.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.cyvanix.mhr.data.VideoItem;

/**
 * Plays the video whose id is in the "video_id" extra, from the 240 link VideoUrlTask resolves.
 */
public class VideoPlayerActivity extends Activity {
    VideoView videoView;
    MediaController mediaController;
    View loadingView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        videoView = findViewById(R.id.video_view);
        loadingView = findViewById(R.id.loading_view);
        progressBar = findViewById(R.id.progress_bar);

        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new PlayerPreparedListener(this));
        videoView.setOnErrorListener(new PlayerErrorListener(this));
        videoView.setOnInfoListener(new PlayerInfoListener(this));

        // Only the id is filled in, so the task receives nothing else about the video.
        VideoItem video = new VideoItem();
        video.setId(getIntent().getStringExtra("video_id"));

        VideoUrlTask task = new VideoUrlTask(this, video, null, 0);
        task.setListener(new PlayerLoadListener(this, savedInstanceState, video));
        task.execute();
    }

    /**
     * Sets the link on the VideoView. Playback starts once it is prepared.
     */
    void startPlayback(Bundle bundle, String url) {
        // Setting the URI makes the VideoView open and prepare the link; the
        // PlayerPreparedListener set in onCreate runs after that, and the tests show playback
        // starting there.
        videoView.setVideoURI(Uri.parse(url));
    }
}
