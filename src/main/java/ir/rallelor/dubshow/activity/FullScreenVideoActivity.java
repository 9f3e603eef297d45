/*
 * Shows the shared VideoPlayer singleton's playback in its own PlayerView, in landscape. onCreate
 * locks the orientation, attaches this view to the player and makes the fullscreen button close
 * the screen; onDestroy detaches the view again. onPause and onResume pause and resume that same
 * shared player, so playback follows this screen's visibility.
 */
package ir.rallelor.dubshow.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;

import ir.rallelor.dubshow.Master;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.VideoPlayer;

public class FullScreenVideoActivity extends Master {

    PlayerView playerView;
    VideoPlayer videoPlayer = VideoPlayer.getInstance();


    private void initPlayer() {
        playerView = findViewById(R.id.videoView);
        // The playback controls hide after 3000 ms, that is 3 seconds, without interaction.
        playerView.setControllerShowTimeoutMs(3000);
        videoPlayer.attachPlayerView(playerView);


        findViewById(R.id.exo_fullscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullScreenVideoActivity.this.finish();
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        initPlayer();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same view that was attached in initPlayer, so the singleton no longer holds
        // this activity's view once the screen closes.
        videoPlayer.detachPlayerView(playerView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoPlayer.getInstance().pausePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoPlayer.getInstance().resume(true);
    }
}
