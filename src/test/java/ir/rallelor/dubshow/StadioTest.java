/*
 * Tests Stadio on a real video file copied into shared storage. It covers recording, playing and
 * deleting a take, saving a muxed video, and cutting clips to a chosen range. copyVideo and
 * cleanUp bracket each test so that only the copy and the files a test creates are removed. take()
 * copies the sample voice to Stadio.recordedFilePath between record and stop. cut() taps the range
 * bar and registers duration metadata under every file name the cut can produce. Results are
 * checked with ffprobe and ffmpeg run as external processes, so both must be on the PATH.
 */
package ir.rallelor.dubshow;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import ir.rallelor.dubshow.activity.Stadio;

@RunWith(RobolectricTestRunner.class)
public class StadioTest {
    /**
     * DIR receives the copied video and every output; VOICE is read relative to the working
     * directory and copied in as each recorded take.
     */
    static final File DIR = new File("/storage/emulated/0/dubshow/"), VOICE = new File("stubs/server/media/voices/sample.mp3");
    final File video = new File(DIR, "stadio-test.mp4");
    /**
     * Names in DIR right after the copy, the copy itself included.
     */
    Set<String> before;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void copyVideo() throws Exception {
        DIR.mkdirs();
        // Files.copy without REPLACE_EXISTING throws if the file is already there, so cleanUp must
        // remove the copy after each test.
        Files.copy(new File("stubs/server/media/videos/sample.mp4").toPath(), video.toPath());
        before = new HashSet<>(Arrays.asList(DIR.list()));
    }

    @After
    public void cleanUp() {
        // The snapshot includes the copy, so it is deleted by name; files that were there before
        // the test are kept.
        for (File f : DIR.listFiles()) if (!before.contains(f.getName()) || f.equals(video)) f.delete();
    }

    @Test
    public void saveMuxesTheTakeWithTheVideo() throws Exception {
        Stadio stadio = studio();
        // without the permissions a tap on record asks for them and records nothing
        stadio.findViewById(R.id.btn_record).performClick();
        assertTrue(stadio.findViewById(R.id.btn_record).isEnabled());
        assertFalse(stadio.findViewById(R.id.btn_stop).isEnabled());
        shadowOf((Application) App.context).grantPermissions(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        // a take whose file is missing says so when played
        stadio.findViewById(R.id.btn_record).performClick();
        stadio.findViewById(R.id.btn_stop).performClick();
        // The player is made to throw FileNotFoundException for the take's path, so the play tap
        // must answer with the error toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Stadio.recordedFilePath), new FileNotFoundException());
        stadio.findViewById(R.id.btn_play).performClick();
        assertEquals("خطایی رخ داده است مجدد تلاش کنید", ShadowToast.getTextOfLatestToast());
        stadio.findViewById(R.id.btn_play).performClick();
        stadio.findViewById(R.id.btn_delete).performClick();

        File take = take(stadio);
        stadio.findViewById(R.id.btn_delete).performClick();
        // Deleting removes the take file and disables play, while record is enabled again.
        assertFalse(take.exists() || stadio.findViewById(R.id.btn_play).isEnabled());
        assertTrue(stadio.findViewById(R.id.btn_record).isEnabled());

        take = take(stadio);
        stadio.findViewById(R.id.btn_saveVideo).performClick();
        // The save runs in the background, and this toast marks its end.
        TestSupport.waitFor("dubbing", () -> "پایان دوبله".equals(ShadowToast.getTextOfLatestToast()));
        // The activity only starts finishing after a further 700 ms of main-looper time.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertTrue(stadio.isFinishing());
        Set<String> added = new HashSet<>(Arrays.asList(DIR.list()));
        added.removeAll(before);
        // Exactly one new file, the mixed video, remains; the take and the copied source are both
        // gone.
        assertEquals(1, added.size());
        assertFalse(take.exists() || video.exists());
        String mixed = new File(DIR, added.iterator().next()).getPath();
        assertTrue(mixed.endsWith("mixed-video.mp4"));
        // ffprobe prints one csv line per stream: the video keeps the sample's h264 160x120, and
        // the audio is aac.
        assertEquals("h264,video,160,120\naac,audio", run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,codec_type,width,height", "-of", "csv=p=0", mixed));
        // Zero-crossing rates that match within 0.001 show that the audio track is the take, not
        // the video's own sound.
        assertEquals(pitch(VOICE.getPath()), pitch(mixed), 0.001);
    }

    @Test
    public void cutTrimsTheVideoToTheChosenRange() throws Exception {
        // On a fresh screen, the whole 4 s clip left untouched stays 4 s long.
        assertEquals(4.0, duration(cut(studio(), 0, 4, 4)), 0.1);
        Stadio stadio = studio();
        // Thumbs at 1 s and 3 s of a 4 s clip give a 2 s cut; the shown time becomes "0:2" and the
        // cut panel closes.
        assertEquals(2.0, duration(cut(stadio, 1, 3, 4)), 0.1);
        assertEquals("0:2", ((TextView) stadio.findViewById(R.id.timeVideo)).getText().toString());
        assertEquals(View.GONE, stadio.findViewById(R.id.layout_cut_video).getVisibility());
        // the range and the bar now span the 2 s clip: untouched it keeps it whole, half of it is 1 s
        assertEquals(2.0, duration(cut(stadio, 0, 2, 2)), 0.1);
        assertEquals(1.0, duration(cut(stadio, 0, 1, 2)), 0.1);
    }

    private Stadio studio() {
        Intent intent = new Intent(App.context, Stadio.class).putExtra("uriVideo", video.getPath())
                .putExtra("titleVideo", "dub").putExtra("timeVideo", "0:4");
        return Robolectric.buildActivity(Stadio.class, intent).setup().get();
    }

    // Records a take: the microphone's part is the sample voice written where the recorder writes.
    private static File take(Stadio stadio) throws Exception {
        stadio.findViewById(R.id.btn_record).performClick();
        File take = new File(Stadio.recordedFilePath);
        // Copied between record and stop, so the take holds real audio when stop enables play and
        // save.
        Files.copy(VOICE.toPath(), take.toPath());
        stadio.findViewById(R.id.btn_stop).performClick();
        assertTrue(stadio.findViewById(R.id.btn_play).isEnabled() && stadio.findViewById(R.id.btn_saveVideo).isEnabled());
        return take;
    }

    // Drags the thumbs to start and end (none for the whole clip, length seconds long), cuts, returns the clip shown.
    private static String cut(Stadio stadio, int start, int end, int length) throws Exception {
        stadio.findViewById(R.id.btn_enable_cutvideo).performClick();
        assertEquals(View.VISIBLE, stadio.findViewById(R.id.layout_cut_video).getVisibility());
        // Lets posted main-looper work run before the bar's width is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View bar = stadio.findViewById(R.id.rangeSeekBar);
        // There are no taps when the range is the whole clip; otherwise one tap goes at the start
        // second, then one at the end.
        for (int seconds : end - start == length ? new int[0] : new int[]{start, end}) {
            // Seconds map linearly onto the bar: in a 400 px bar, 1 s of a 4 s clip sits at x =
            // 100.
            float x = bar.getWidth() * seconds / (float) length;
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        }
        Thread.sleep(1000 - System.currentTimeMillis() % 1000); // a new second, so a new file name
        long first = System.currentTimeMillis() / 1000;
        ShadowVideoView videoView = shadowOf((VideoView) stadio.findViewById(R.id.video_test));
        String shown = videoView.getVideoURIString();
        stadio.findViewById(R.id.btn_cut_video).performClick();
        // The cut file is named by a second count plus "cut-video.mp4", and the click may cross a
        // second, so every second from first to now gets the metadata. The duration is in
        // milliseconds: a 1 to 3 cut registers "2000".
        for (long s = first; s <= System.currentTimeMillis() / 1000; s++) {
            ShadowMediaMetadataRetriever.addMetadata(DIR + "/" + s + "cut-video.mp4",
                    MediaMetadataRetriever.METADATA_KEY_DURATION, (end - start) + "000");
        }
        // The cut is done when the video view shows a URI other than the one it showed before the
        // click.
        TestSupport.waitFor("cut", () -> !videoView.getVideoURIString().equals(shown));
        return videoView.getVideoURIString();
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout because ffmpeg writes its astats figures to its log on
        // stderr; all output is read before waitFor, so a full pipe can't stall the process.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return out.trim();
    }

    private static double duration(String file) throws Exception {
        // ffprobe prints the container duration in seconds as a single csv value.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file));
    }

    // The audio's zero-crossing rate tells the take's tone from the video's own.
    private static double pitch(String file) throws Exception {
        // Only the audio stream is decoded, through astats, and the output is discarded; the
        // figures come from the log.
        String out = run("ffmpeg", "-nostdin", "-i", file, "-map", "0:a", "-af", "astats", "-f", "null", "-");
        // (?s) lets .* span lines, and the greedy leading .* makes the last "Zero crossings rate"
        // in the log the one kept.
        return Double.parseDouble(out.replaceAll("(?s).*Zero crossings rate: ([0-9.]+).*", "$1"));
    }
}
