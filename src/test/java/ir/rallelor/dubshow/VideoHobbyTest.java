/*
 * Robolectric tests that drive MainActivity's video hobby tab, ShowSubCats and Play_Video against
 * the local server, which startServer starts once for the class. Lists fill from network answers
 * that arrive on other threads, so the helpers poll through TestSupport.waitFor, which runs the
 * main looper between checks. row walks a RecyclerView until it finds a laid-out row with a given
 * title. playVideo rebuilds the path a user takes, from a tap on a most-visited row to the
 * Play_Video it starts. The tests that stop the server start it again in a finally block, so the
 * tests after them still reach it.
 */
package ir.rallelor.dubshow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;

import ir.rallelor.dubshow.activity.*;
import stubserver.StandInServer;

/** The video hobby tab (most visited, categories, ShowSubCats), Play_Video and its full screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoHobbyTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * Throws ClassCastException if id is not a TextView, and NullPointerException if v has no view
     * with that id.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row whose view titleId shows title, scrolled into place. */
    static View row(RecyclerView list, int titleId, String title) {
        // The adapter is empty until the server's answer is bound, so an immediate count of zero
        // would skip the loop; waitFor gives up after 20 seconds.
        TestSupport.waitFor("rows", () -> list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int p = i;
            // Scrolling only asks for a layout pass, so findViewByPosition stays null until the
            // looper has run it, which is why the next line waits. p is a copy of i because the
            // lambda needs a variable that never changes.
            list.scrollToPosition(p);
            TestSupport.waitFor("row " + p, () -> list.getLayoutManager().findViewByPosition(p) != null);
            View v = list.getLayoutManager().findViewByPosition(p);
            if (text(v, titleId).equals(title)) return v;
        }
        // Reached only when no row has that title; with duplicate titles the lowest position wins.
        throw new AssertionError("no row " + title);
    }

    static View mostVisitedRow(MainActivity main, String title) {
        return row(main.videoHobby.mostVisitedPage.findViewById(R.id.list_video_new), R.id.txt_title_video, title);
    }

    static RecyclerView catGrid(MainActivity main) {
        return main.findViewById(R.id.lst_cat);
    }

    /** Play_Video as a tap on the free most-visited row "Scene 6" opens it. */
    static ActivityController<Play_Video> playVideo() {
        // The started intent carries what the tap put in it (urlVideo, title, id), so building
        // Play_Video from it reproduces the real launch, and each call yields a new player.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        mostVisitedRow(main, "Scene 6").performClick();
        return Robolectric.buildActivity(Play_Video.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static Player player(Play_Video play) {
        return ((PlayerView) play.findViewById(R.id.view_play)).getPlayer();
    }

    static int fileRequests() {
        // The server's media log keeps growing across tests in the run, so callers record a count
        // before an action and wait for it to rise rather than expecting a fixed number.
        return Collections.frequency(TestSupport.server().mediaRequests(), "videos/sample.mp4");
    }

    @Test
    public void mostVisitedListsRowsAndFollowsTheTapRules() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View free = mostVisitedRow(main, "Scene 6");
        assertEquals("قیمت : رایگان", text(free, R.id.txt_price));
        free.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Play_Video.class.getName(), play.getComponent().getClassName());
        assertEquals(App.videoBaseUrl + "sample.mp4", play.getStringExtra("urlVideo"));
        assertEquals("Scene 6", play.getStringExtra("title"));
        assertEquals("6", play.getStringExtra("id"));
        // offline, the free row says so instead of asking to pay
        shadowOf((ConnectivityManager) App.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        free.performClick();
        assertEquals("اتصال اینترنت را بررسی کنید", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // This test stores no login, so tapping a priced row sends the user to Login instead of
        // playing.
        View locked = mostVisitedRow(main, "Scene 2");
        assertEquals("قیمت : 5000 تومان", text(locked, R.id.txt_price));
        locked.performClick();
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryOpensShowSubCatsWithItsFirstSubcategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View series = row(catGrid(main), R.id.txt_title_cat, "Series");
        // The category title's background is the server's colour for that category, parsed into a
        // ColorDrawable.
        assertEquals(Color.parseColor("#33aa66"),
                ((ColorDrawable) series.findViewById(R.id.txt_title_cat).getBackground()).getColor());
        series.performClick();
        Intent sub = shadowOf(main).getNextStartedActivity();
        // The intent that opens ShowSubCats carries id 4, which is the id ShowSubCats then loads
        // its list for.
        assertEquals("4", sub.getStringExtra("id"));

        ShowSubCats subCats = Robolectric.buildActivity(ShowSubCats.class, sub).setup().get();
        RecyclerView list = subCats.findViewById(R.id.list_video_new);
        assertEquals("قیمت : 2000 تومان", text(row(list, R.id.txt_title_video, "Scene 9"), R.id.txt_price));
        row(list, R.id.txt_title_video, "Scene 10").performClick();
        // Checked after the click, when the subcategory list is fully bound: it holds 3 rows.
        assertEquals(3, list.getAdapter().getItemCount());
        Intent play = shadowOf(subCats).getNextStartedActivity();
        // Subcategory rows give URLs under App.mediaUrl, while most-visited rows use
        // App.videoBaseUrl.
        assertEquals(App.mediaUrl + "sample.mp4", play.getStringExtra("urlVideo"));
        assertEquals("10", play.getStringExtra("id"));
    }

    @Test
    public void categoryWithNoSubcategoriesShowsRetry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(catGrid(main), R.id.txt_title_cat, "Shorts").performClick();
        Intent sub = shadowOf(main).getNextStartedActivity();
        // This category carries id 0. With no subcategories, ShowSubCats ends by showing its retry
        // button and hiding the loading view.
        assertEquals("0", sub.getStringExtra("id"));
        ShowSubCats subCats = Robolectric.buildActivity(ShowSubCats.class, sub).setup().get();
        View retry = subCats.findViewById(R.id.btn_refresh_cat);
        TestSupport.waitFor("retry button", retry::isShown);
        assertFalse(subCats.findViewById(R.id.loading).isShown());
    }

    @Test
    public void serverDownShowsRefreshOnBothPagesAndATapReloads() throws Exception {
        StandInServer server = TestSupport.server();
        // The server is stopped before MainActivity is built, so both first requests fail. The
        // finally block starts it again even if the wait times out.
        server.stop();
        MainActivity main;
        View[] refresh;
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Both pages use the same id for their refresh button, so the categories page's button
            // is looked up from the grid's parent.
            refresh = new View[]{main.videoHobby.mostVisitedPage.findViewById(R.id.btn_refresh_cat),
                    ((View) catGrid(main).getParent()).findViewById(R.id.btn_refresh_cat)};
            TestSupport.waitFor("refresh buttons", () -> refresh[0].isShown() && refresh[1].isShown());
        } finally {
            TestSupport.server();
        }
        // The server is back, so each tap should reload its page; the two row lookups prove that
        // both pages did.
        for (View v : refresh) v.performClick();
        mostVisitedRow(main, "Scene 2");
        row(catGrid(main), R.id.txt_title_cat, "Cartoons");

        // a server that answers with an error status: most visited offers refresh too
        server.stop();
        // A JDK HttpServer is bound to the same loopback port, so the app's base URL now reaches a
        // server that answers every path with status 500. A length of -1 means no body is sent,
        // and a backlog of 0 takes the system default.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.port()), 0);
        failing.createContext("/", ex -> ex.sendResponseHeaders(500, -1));
        failing.start();
        try {
            refresh[0].performClick();
            TestSupport.waitFor("refresh after an error status", refresh[0]::isShown);
        } finally {
            failing.stop(0);
            TestSupport.server();
        }
    }

    @Test
    public void playVideoPlaysItsUrlAndSwitchesToASuggestion() {
        // seen is a one-element array so the lambdas can read a count that the test later resets.
        int[] seen = {fileRequests()};
        ActivityController<Play_Video> controller = playVideo();
        View screen = controller.get().getWindow().getDecorView();
        Player player = player(controller.get());
        MediaItem first = player.getCurrentMediaItem();
        assertEquals(Uri.parse(App.videoBaseUrl + "sample.mp4"), first.playbackProperties.uri);
        TestSupport.waitFor("file request", () -> fileRequests() > seen[0]);
        assertEquals("Scene 6", text(screen, R.id.txt_title));
        TestSupport.waitFor("description", () -> text(screen, R.id.txt_content_video).startsWith("Dub scene 6:"));

        RecyclerView suggestions = screen.findViewById(R.id.listVideoSuggest);
        // Scene 4 is locked and has no file, so the tap shows the error toast and leaves the
        // current media item in place.
        row(suggestions, R.id.txt_titleVideo, "Scene 4").performClick(); // locked: no file
        assertEquals("خطایی رخ داده است مجدد تلاش کنید", ShadowToast.getTextOfLatestToast());
        assertSame(first, player.getCurrentMediaItem());

        seen[0] = fileRequests();
        row(suggestions, R.id.txt_titleVideo, "Scene 3").performClick();
        assertNotSame(first, player.getCurrentMediaItem());
        assertEquals(Uri.parse(App.mediaUrl + "sample.mp4"), player.getCurrentMediaItem().playbackProperties.uri);
        // One window means the suggestion replaced the playlist instead of being appended to it.
        assertEquals(1, player.getCurrentTimeline().getWindowCount());
        TestSupport.waitFor("file request", () -> fileRequests() > seen[0]);
        assertEquals("Scene 3", text(screen, R.id.txt_title));
        TestSupport.waitFor("description", () -> text(screen, R.id.txt_content_video).startsWith("Dub scene 3:"));
        // Tearing the activity down here lets Play_Video let go of its player before the next
        // test.
        controller.pause().stop().destroy();
    }

    @Test
    public void fullScreenSharesThePlayerAndLetsGoOfIt() {
        ActivityController<Play_Video> controller = playVideo();
        Player player = player(controller.get());
        controller.get().findViewById(R.id.exo_fullscreen).performClick();
        ActivityController<FullScreenVideoActivity> full = Robolectric.buildActivity(FullScreenVideoActivity.class,
                shadowOf(controller.get()).getNextStartedActivity());
        // Android pauses the calling activity before the new one starts, and this order reproduces
        // that. The assertions then show that the full screen takes over the same player and keeps
        // it playing.
        controller.pause();
        full.setup();
        PlayerView view = full.get().findViewById(R.id.videoView);
        assertSame(player, view.getPlayer());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, full.get().getRequestedOrientation());
        assertTrue(player.getPlayWhenReady());
        full.pause();
        // Pausing the full-screen activity stops playback on the shared player.
        assertFalse(player.getPlayWhenReady());

        full.get().findViewById(R.id.exo_fullscreen).performClick();
        assertTrue(full.get().isFinishing());
        controller.resume();
        full.stop().destroy();
        // Once the full-screen activity is destroyed, its PlayerView no longer holds the player,
        // which stays owned by Play_Video.
        assertNull(view.getPlayer());

        player.setPlayWhenReady(true);
        controller.pause();
        assertFalse(player.getPlayWhenReady());
        controller.stop().destroy();
        // After Play_Video is destroyed, the next launch builds a new player instead of reusing
        // this one.
        assertNotSame(player, player(playVideo().get()));
    }
}
