/*
 * Plays the URI in the launching intent in a VideoView and lets the settings view change the
 * frame's shape. The settings view calls back through PlayerSettingCallback to read and set the
 * aspect ratio and the decode mode. MENU shows that view only while it is hidden; other keys, and
 * MENU while it shows, go to the normal handling.
 */
package com.pelnenia.remotecontrol.server.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.pelnenia.remotecontrol.server.R;
import com.pelnenia.remotecontrol.server.widget.player.PlayerSettingView;

/**
 * Plays the video it is given; MENU opens the player's settings.
 */
public class PlayerActivity extends Activity implements PlayerSettingView.PlayerSettingCallback {
    public VideoView videoView;
    public PlayerSettingView settingView;
    /** 2: the video's own size, 4: 16:9, 5: 4:3 (PlayerSettingResources.aspectValues). */
    public int aspectRatio = 2;
    /** 2: hardware, 3: software, 1: smart (PlayerSettingResources.decodeValues). */
    public int decodeMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        videoView = (VideoView) findViewById(R.id.video_view);
        settingView = (PlayerSettingView) findViewById(R.id.player_setting);
        settingView.setCallback(this);
        // With the default of 2, the video view gets wrap_content, centred.
        setAspectRatio(aspectRatio);
        videoView.setVideoURI(getIntent().getData());
        videoView.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes MENU, so the platform does nothing more with it.
        if (keyCode == KeyEvent.KEYCODE_MENU && settingView.getVisibility() != View.VISIBLE) {
            settingView.setVisibility(View.VISIBLE);
            settingView.primaryList.showItems();
            settingView.showStatus = 1;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setAspectRatio(int value) {
        aspectRatio = value;
        View screen = findViewById(R.id.player_root);
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // For example, on a 1920x1080 screen, value 4 gives width min(1920, 1080*16/9=1920)=1920
        // and height 1080. Value 5 gives width min(1920, 1440)=1440 and height 1440*3/4=1080. Any
        // other value keeps wrap_content. The division is on ints, so it rounds down.
        if (value == 4 || value == 5) {
            int across = value == 4 ? 16 : 4;
            int down = value == 4 ? 9 : 3;
            // the largest frame of that shape within the screen
            width = Math.min(screen.getWidth(), screen.getHeight() * across / down);
            height = width * down / across;
        }
        // FrameLayout params assume the video view sits in a FrameLayout. Centring leaves equal
        // bars on both sides of a frame smaller than the screen.
        videoView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    @Override
    public int getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public void setDecodeMode(int value) {
        // The mode is only stored here, and getDecodeMode reports it back to the settings view.
        decodeMode = value;
    }

    @Override
    public int getDecodeMode() {
        return decodeMode;
    }
}
