package com.valvirex.android.activity.business;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.valvirex.android.R;

/**
 * Plays the video an H5 page asks for (extra "videoUrl") with the system player controls; closes
 * when it ends.
 */
public class WebPageVideoPlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page_video_play);
        ImageView imageBackClose = (ImageView) findViewById(R.id.image_back_close);
        TextView tvCenterTitle = (TextView) findViewById(R.id.tv_centet_title);
        tvCenterTitle.setText(getString(R.string.hub_video_play_title));
        imageBackClose.setOnClickListener((view) -> finish());
        VideoView videoView = (VideoView) findViewById(R.id.video_play_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(mp -> finish());
        String videoUrl = getIntent().getStringExtra("videoUrl");
        if (videoUrl != null) {
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.start();
        }
    }
}
