/*
 * Plays a stream full screen: a VideoView made in code is the whole content view, the channel
 * extra becomes the title, and the link extra is parsed to a URI and started at once.
 */
package com.pribenia.tvonlineindonesia;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the link extra and shows the channel extra as its title.
 */
public class VideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        setTitle(getIntent().getStringExtra("channel"));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("link")));
        videoView.start();
    }
}
