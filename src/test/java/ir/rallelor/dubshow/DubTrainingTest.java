/*
 * Runs MainActivity's dub-training list through one ordered Robolectric scenario against the
 * TestSupport server. It covers gating before login, paging, a locked lesson's payment, a failed
 * page and its retry, the end of the list, and the reload after payment. The stages share the
 * activity, the server and the last payment order. Helpers scroll or tap rows and run fixed spans
 * of main-looper time, while TestSupport.waitFor polls for the results of background requests.
 */
package ir.rallelor.dubshow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ir.rallelor.dubshow.activity.Login;
import ir.rallelor.dubshow.activity.MainActivity;
import ir.rallelor.dubshow.activity.Play_Video;
import ir.rallelor.dubshow.dialog.Dialog_Pay;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DubTrainingTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = TestSupport.server();
    }

    static void scrollToEnd(RecyclerView list) {
        // A large pixel offset reaches the bottom, which is what asks for the next page.
        list.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Taps row i; returns the url of the Play_Video it starts, or null. */
    static String tap(MainActivity main, RecyclerView list, int i) {
        // Scrolling first lays the row out; otherwise findViewHolderForAdapterPosition returns
        // null and the click throws.
        list.scrollToPosition(i);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        // Consumes the next started intent; null means the tap opened no activity.
        Intent play = shadowOf(main).getNextStartedActivity();
        if (play == null) return null;
        assertEquals(Play_Video.class.getName(), play.getComponent().getClassName());
        return play.getStringExtra("urlVideo");
    }

    @Test
    public void trainingTabIsGatedAndLoadsPageByPage() throws Exception {
        // Cleared preferences make App.isLoggedIn false, so the tabs start gated.
        App.preferences.edit().clear().apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView list = main.findViewById(R.id.list_video_learn);
        View page = (View) list.getParent(), refresh = page.findViewById(R.id.btn_refresh_cat);
        TestSupport.waitFor("loaded in the background", () -> list.getAdapter().getItemCount() == 10);
        main.findViewById(R.id.btn_dubshow).performClick();
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        LockableViewPager pager = main.findViewById(R.id.viewpager_main);
        // A gated tap starts Login and leaves the pager on page 3.
        assertEquals(3, pager.getCurrentItem());

        String token = TestSupport.logIn("09120000015");
        main.findViewById(R.id.btn_dubshow).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Waits until rows are laid out and the loading layout is hidden, not just until the data
        // has arrived.
        TestSupport.waitFor("first page", () -> list.getAdapter().getItemCount() == 10
                && list.getChildCount() > 0 && !page.findViewById(R.id.layout_loding).isShown());

        // free row plays, locked row asks to pay with payment key "2"
        assertEquals(App.videoBaseUrl + "sample.mp4", tap(main, list, 0));
        // Row 2 is locked, so tapping it shows Dialog_Pay instead of starting an activity.
        assertNull(tap(main, list, 2));
        Dialog_Pay pay = (Dialog_Pay) ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        pay.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor("payment page", () -> "dub_training".equals(App.pendingMessage));
        // The newest order must carry this user's token, lesson 103 and payment type "2".
        StandInServer.Order order = server.orders().get(server.orders().size() - 1);
        assertTrue(order.token.equals(token) && order.videoId == 103 && order.type.equals("2"));

        // server down: the next page fails, the refresh button retries that same page
        server.stop();
        try {
            scrollToEnd(list);
            // With the server down, the page request fails and the refresh button appears.
            TestSupport.waitFor("refresh button", refresh::isShown);
            server.start();
            refresh.performClick();
            // 13 rows means the retried second page held 3 lessons after the first 10.
            TestSupport.waitFor("second page", () -> list.getAdapter().getItemCount() == 13 && !refresh.isShown());
            // lesson 13 has no time; its row, recycled for a lesson with a time, shows the time again
            scrollToEnd(list);
            RecyclerView.ViewHolder noTime = list.findViewHolderForAdapterPosition(12);
            assertFalse(noTime.itemView.findViewById(R.id.txt_timeVideo).isShown());
            ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(noTime, 11);
            // Binding row 11's data into row 12's holder must make the time visible again, so
            // binding has to set the visibility both ways.
            assertTrue(noTime.itemView.findViewById(R.id.txt_timeVideo).isShown());

            // a page shorter than 10 ends the list: no further request (it would fail and show refresh)
            server.stop();
            scrollToEnd(list);
            // Fifty rounds of idling with 20 ms real sleeps give any background request time to
            // fail and post its result.
            for (int i = 0; i < 50; i++, Thread.sleep(20)) ShadowLooper.idleMainLooper();
            assertFalse(refresh.isShown());
        } finally {
            server.start();
        }

        // paid: the browser's return reloads the shown list from page 0, the lesson now plays
        order.paid = true;
        // Drains the intent left by the payment click, so tap() reads only its own.
        shadowOf(main).getNextStartedActivity();
        // This action with msg_from_browser delivers the browser's return to MainActivity as a new
        // intent.
        controller.newIntent(new Intent("ir.rallelor.dubshow.launchfrombrowser").putExtra("msg_from_browser", "0"));
        // Ten rows again means the shown list reloaded from page 0.
        TestSupport.waitFor("reload", () -> list.getAdapter().getItemCount() == 10);
        assertEquals(App.videoBaseUrl + "sample.mp4", tap(main, list, 2));
    }
}
