package ir.rallelor.dubshow;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The one video player that Play_Video and FullScreenVideoActivity share; after release() the next
 * getInstance() makes a fresh one.
 */
public class VideoPlayer {
    private static VideoPlayer instance;
    private final SimpleExoPlayer player;

    private VideoPlayer() {
        player = new SimpleExoPlayer.Builder(App.context).build();
    }

    public static VideoPlayer getInstance() {
        if (instance == null) {
            instance = new VideoPlayer();
        }
        return instance;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Shows the player in this view. A view that already holds the player is set again, so the
     * player draws into it even after another view took its surface meanwhile.
     */
    public void attachPlayerView(PlayerView playerView) {
        playerView.setPlayer(null);
        playerView.setPlayer(player);
    }

    public void detachPlayerView(PlayerView playerView) {
        playerView.setPlayer(null);
    }

    public void pausePlayer() {
        player.setPlayWhenReady(false);
    }

    public void resume(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void release() {
        player.release();
        if (instance == this) {
            instance = null;
        }
    }
}
