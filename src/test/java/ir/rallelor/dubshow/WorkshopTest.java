/*
 * Drives the dub workshop from MainActivity through to the start of Stadio. The workshop button
 * first checks permissions through TedPermission, which here reports only what the app has been
 * granted. Once everything is granted, a dialog lists the videos in DIR. The Start button checks,
 * in this order, that a video with a readable duration is chosen and that a title is given. It
 * then copies the chosen file on another thread and starts Stadio with the copy's path, the title
 * and the duration. The finally block deletes only the files that were not in DIR before the test.
 */
package ir.rallelor.dubshow;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ir.rallelor.dubshow.activity.MainActivity;
import ir.rallelor.dubshow.activity.Stadio;
import ir.rallelor.dubshow.adapter.AdapterListMyVideo;

@RunWith(RobolectricTestRunner.class)
public class WorkshopTest {
    /**
     * DIR is the external-storage folder the workshop lists. SAMPLE is relative to the working
     * directory, so the test must run from the project root.
     */
    static final File DIR = new File("/storage/emulated/0/dubshow/"), SAMPLE = new File("stubs/server/media/videos/sample.mp4");

    @Test
    public void workshopListsSelectsAndStartsStadio() throws Exception {
        TestSupport.server();
        App.preferences.edit().putBoolean("isLogin", true).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LockableViewPager pager = main.findViewById(R.id.viewpager_main);
        // RECORD_AUDIO is left out, so the first tap shows a toast naming it in brackets and the
        // pager stays on page 3.
        shadowOf((Application) App.context).grantPermissions(INTERNET, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.btn_dub_workshop).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("[" + RECORD_AUDIO + "]"));
        assertEquals(3, pager.getCurrentItem());
        shadowOf((Application) App.context).grantPermissions(RECORD_AUDIO);
        main.findViewById(R.id.btn_dub_workshop).performClick();
        assertEquals(0, pager.getCurrentItem());

        DIR.mkdirs();
        List<String> before = Arrays.asList(DIR.list());
        File a = new File(DIR, "workshop-a.mp4"), b = new File(DIR, "workshop-b.mp4"), c = new File(DIR, "workshop-c.mp4");
        // No duration is registered for c, so the metadata retriever finds none, and choosing c
        // leaves no usable selection, as the later toast shows.
        Files.copy(SAMPLE.toPath(), c.toPath()); // a video with no readable duration
        for (File f : new File[]{a, b}) {
            Files.copy(SAMPLE.toPath(), f.toPath());
            // Durations are keyed by the data source built from the file's path, and 4000 ms later
            // becomes the "0:4" extra (0 minutes, 4 seconds).
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(App.context, Uri.parse(f.getPath())),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        }
        try {
            main.findViewById(R.id.btn_inserNewVideo).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(R.id.btn_start_dub).performClick();
            assertEquals("هنوز ویدیویی انتخاب نشده است", ShadowToast.getTextOfLatestToast());
            sheet.findViewById(R.id.btn_selec_camera).performClick();
            RecyclerView list = sheet.findViewById(R.id.list_myvideo);
            row(list, a).performClick();
            row(list, b).performClick();
            // Tapping b after a moves the check mark, so only one video is selected at a time.
            assertEquals(View.GONE, row(list, a).findViewById(R.id.img_checked).getVisibility());
            assertEquals(View.VISIBLE, row(list, b).findViewById(R.id.img_checked).getVisibility());
            sheet.findViewById(R.id.btn_start_dub).performClick();
            assertEquals("عنوانی برای ویدیو وارد نشده است", ShadowToast.getTextOfLatestToast());

            ((EditText) sheet.findViewById(R.id.edt_title)).setText("my dub");
            row(list, c).performClick();
            sheet.findViewById(R.id.btn_start_dub).performClick();
            assertEquals("هنوز ویدیویی انتخاب نشده است", ShadowToast.getTextOfLatestToast());
            row(list, b).performClick();
            // the chosen file is gone: the copy fails, nothing starts, the button works again
            b.delete();
            sheet.findViewById(R.id.btn_start_dub).performClick();
            TestSupport.waitFor("failed copy", () -> "خطایی رخ داده است مجدد تلاش کنید".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(sheet.findViewById(R.id.btn_start_dub).isEnabled());
            assertNull(shadowOf(main).getNextStartedActivity());

            Files.copy(SAMPLE.toPath(), b.toPath());
            sheet.findViewById(R.id.btn_start_dub).performClick();
            Intent[] started = {null};
            // The copy finishes off the main thread, so the test polls for the started intent and
            // keeps it in an array the lambda can write to.
            TestSupport.waitFor("copy, then the studio", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
            Intent intent = started[0];
            assertEquals(Stadio.class.getName(), intent.getComponent().getClassName());
            File copy = new File(intent.getStringExtra("uriVideo"));
            assertTrue(copy.getParentFile().equals(DIR) && copy.length() == b.length());
            assertEquals("my dub", intent.getStringExtra("titleVideo"));
            assertEquals("0:4", intent.getStringExtra("timeVideo"));
        } finally {
            for (File f : DIR.listFiles()) if (!before.contains(f.getName())) f.delete();
        }
    }

    private static View row(RecyclerView list, File video) {
        // Running the main looper for 100 ms lets the list lay out its rows. Only attached
        // children are searched here, with no scrolling, so the wanted row must already be on
        // screen.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int position = list.getChildAdapterPosition(row);
            // Rows are matched by the adapter's video path, not by any text on screen.
            if (((AdapterListMyVideo) list.getAdapter()).videos.get(position).getFile().equals(video.getPath())) return row;
        }
        throw new AssertionError("no row for " + video);
    }
}
