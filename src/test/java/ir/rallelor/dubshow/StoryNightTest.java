/*
 * Tests the story-night list: a failed load, the stories from the server, play and pause,
 * five-second jumps, switching stories, recovery from a voice load error, and playback after the
 * activity is stopped and restarted. The sample voice is registered with ShadowMediaPlayer as 6000
 * ms long, so seeks and their bounds give fixed positions. click() taps and then advances the main
 * looper. row() and text() read laid-out holders by adapter position. Both tests drive the
 * activity's public mediaPlayer.
 */
package ir.rallelor.dubshow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ir.rallelor.dubshow.activity.MainActivity;
import ir.rallelor.dubshow.adapter.AdapterStory;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp") // a screen that shows two story rows
public class StoryNightTest {
    /**
     * Set at the start of each test; row() and text() read through them.
     */
    MainActivity main;
    RecyclerView list;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    void click(View view, int ms) {
        view.performClick();
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    AdapterStory.ViewHolder row(int i) {
        // Returns null for positions that are not laid out, which is why both rows must fit on
        // screen.
        return (AdapterStory.ViewHolder) list.findViewHolderForAdapterPosition(i);
    }

    String text(int i, int id) {
        return ((TextView) row(i).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void storiesListAndPlayPauseAndJumpFiveSeconds() {
        DataSource voice = DataSource.toDataSource(App.voiceBaseUrl + "sample.mp3");
        // The voice lasts 6000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(voice, new ShadowMediaPlayer.MediaInfo(6000, 0));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.lst_story);

        // With the server stopped before the tab is first opened, loading fails: the failure toast
        // appears and the dialog closes.
        TestSupport.server().stop();
        click(main.findViewById(R.id.storynight), 800);
        TestSupport.waitFor("failure toast", () -> "خطا در بارگزاری مجدد تلاش کنید".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.server();
        // After the server is back, switching tabs away and back makes the list load again.
        click(main.findViewById(R.id.video_hoby), 1000);
        click(main.findViewById(R.id.storynight), 800);
        TestSupport.waitFor("stories", () -> list.getAdapter().getItemCount() == 3);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The two tries together showed exactly two dialogs, and the latest one is closed.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("گوینده : Neda", text(0, R.id.nameVoice));
        assertEquals("The Moon Fox", text(0, R.id.txt_name_story_item));
        assertEquals("0:06", text(0, R.id.txt_date_item));
        assertEquals(View.VISIBLE, row(0).itemView.findViewById(R.id.img_book).getVisibility());
        // A row's seek bar stays hidden until its story plays.
        assertEquals(View.GONE, row(0).seekBar.getVisibility());

        click(row(0).playPauseButton, 600);
        MediaPlayer player = main.mediaPlayer;
        assertEquals(voice, shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // The seek bar's maximum is the voice's 6000 ms duration, and the other row's bar stays
        // hidden.
        assertEquals(6000, row(0).seekBar.getMax());
        assertEquals(View.GONE, row(1).seekBar.getVisibility());

        click(row(0).backButton, 0);
        // At about 0 ms, a 5 s jump back would go below zero and is refused.
        assertEquals("Cannot jump backward 5", ShadowToast.getTextOfLatestToast());
        click(row(0).forwardButton, 0);
        // The forward jump adds 5000 ms to the roughly 600 ms played, giving 5600.
        assertEquals(5600, player.getCurrentPosition(), 100);
        click(row(0).forwardButton, 0);
        // A second jump would reach 10600 ms, past the 6000 ms end, so it is refused.
        assertEquals("Cannot jump forward 5", ShadowToast.getTextOfLatestToast());
        click(row(0).backButton, 1000);
        // The jump back gives 600 ms, and the 1000 ms idle then plays it on to 1600.
        assertEquals(1600, player.getCurrentPosition(), 100);
        assertEquals("0 : 1 ", row(0).timerText.getText().toString());
        assertEquals(player.getCurrentPosition(), row(0).seekBar.getProgress(), 150);

        // Pausing holds the position at 1600 through a full second of idling, and isPlay() flips
        // with each tap.
        click(row(0).playPauseButton, 1000);
        assertFalse(player.isPlaying());
        assertTrue(row(0).playPauseButton.isPlay());
        assertEquals(1600, player.getCurrentPosition(), 100);
        click(row(0).playPauseButton, 500);
        assertTrue(player.isPlaying());
        assertFalse(row(0).playPauseButton.isPlay());

        // Tapping the second story moves playback, and the visible seek bar, to row 1.
        click(row(1).playPauseButton, 600);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, row(0).seekBar.getVisibility());
        assertEquals(View.VISIBLE, row(1).seekBar.getVisibility());

        // a story whose voice fails to load plays on the next tap (a start before that is an error)
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        ShadowMediaPlayer.addException(voice, new IOException());
        click(row(0).playPauseButton, 600);
        assertEquals("خطا در اتصال به سرور مجدد تلاش کنید", ShadowToast.getTextOfLatestToast());
        // resetStaticState clears the registered exception and the media info together, so the
        // info has to be added again.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.addMediaInfo(voice, new ShadowMediaPlayer.MediaInfo(6000, 0));
        click(row(0).playPauseButton, 600);
        assertTrue(player.isPlaying());
        // Switching to another tab stops playback.
        click(main.findViewById(R.id.video_hoby), 100);
        assertFalse(player.isPlaying());
    }

    @Test
    public void aStoryPlaysAfterTheAppComesBack() {
        DataSource voice = DataSource.toDataSource(App.voiceBaseUrl + "sample.mp3");
        ShadowMediaPlayer.addMediaInfo(voice, new ShadowMediaPlayer.MediaInfo(6000, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        list = main.findViewById(R.id.lst_story);
        click(main.findViewById(R.id.storynight), 800);
        TestSupport.waitFor("stories", () -> list.getAdapter().getItemCount() == 3);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        click(row(0).playPauseButton, 600);
        assertTrue(main.mediaPlayer.isPlaying());

        // A full pause, stop, restart cycle; afterwards both the stopped story and another must
        // still play the same voice.
        controller.pause().stop().restart().start().resume();
        for (int i : new int[]{0, 1}) { // the story that was stopped, then another
            click(row(i).playPauseButton, 600);
            assertTrue(main.mediaPlayer.isPlaying());
            assertEquals(voice, shadowOf(main.mediaPlayer).getDataSource());
        }
        // Leaving for the dubshow tab stops the player.
        click(main.findViewById(R.id.btn_dubshow), 100);
        assertFalse(main.mediaPlayer.isPlaying());
    }
}
