/*
 * Builds its whole screen in code from one VideoView with a MediaController for play, pause and
 * seek, points it at the intent's path and starts playback during onCreate.
 */
package com.syvitro.darkplayer.video.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video file named by the extra "videofilename".
 */
public class VideoViewActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("videofilename"));
        videoView.start();
    }
}
