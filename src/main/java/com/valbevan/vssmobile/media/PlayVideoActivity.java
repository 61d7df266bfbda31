/*
 * Full-screen screen that plays the local video whose path comes in the intent extra "Path", using
 * the platform VideoView with a MediaController attached, and closes when the navigation bar's
 * left button is tapped.
 */
package com.valbevan.vssmobile.media;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.io.File;

public class PlayVideoActivity extends BaseActivity {
    String videoPath = null;
    private DeviceUINavigationBar navigationBar = null;
    private VideoView videoView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_playvideo);
        // The launching intent must carry a String extra under "Path".
        videoPath = (String)getIntent().getExtras().get("Path");
        navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_playvideo);
        videoView = (VideoView) findViewById(R.id.playvideo_videoview);

        navigationBar.getBtn_left().setOnClickListener(new BackClickListener());

        MediaController mc = new MediaController(this);

        File file=new File(videoPath);
        // If the file is missing, the view stays empty and no error is shown.
        if(file.exists())
        {
            videoView.setVideoPath(file.getAbsolutePath());//加入文件路径
            videoView.setMediaController(mc);
            mc.setMediaPlayer(videoView);
            videoView.requestFocus();

            videoView.start();
            /**获取videoView的大小*/
            videoView.getHeight();
            videoView.getWidth();
            videoView.getLeft();
            videoView.getRight();
        }
    }

    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // A missing or non-numeric tag is read as 0, so only a tag of 1 closes the screen.
            if (MiscUtils.toIntOrDefault(view.getTag(),0) == 1) {
                finish();
            }
        }

    }

}
