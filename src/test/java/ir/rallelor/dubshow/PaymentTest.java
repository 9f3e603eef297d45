/*
 * Tests the purchase of a locked video end to end. Tapping a locked row opens Dialog_Pay. Its pay
 * button makes the app start a VIEW intent for a gateway link. The test then acts as the browser:
 * it follows that link's 302 redirect and turns it into the Intent the target activity receives,
 * either through newIntent or as a fresh launch. The shared server records each order, so order()
 * can find the one a link names and a test can mark it paid before returning. row(), rowWhere()
 * and clickLocked() bind adapter rows off screen to find and tap videos by their Item_video_hoby
 * tag.
 */
package ir.rallelor.dubshow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Predicate;

import ir.rallelor.dubshow.activity.MainActivity;
import ir.rallelor.dubshow.activity.ShowSubCats;
import ir.rallelor.dubshow.dialog.Dialog_Pay;
import ir.rallelor.dubshow.items.Item_video_hoby;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Shared by every test in the class; order() reads the orders this server recorded to find the
     * one a payment link names.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = TestSupport.server();
    }

    @Test
    public void unpaidReturnToMainActivityToastsCancel() throws Exception {
        // The token logIn returns is the one the recorded order must carry further down.
        String token = TestSupport.logIn("09120000601");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // clickLocked waits for the most-visited list and taps its first locked video; the dialog
        // that tap opens must show that item's price as its text.
        Item_video_hoby item = clickLocked(main.get().videoHobby.mostVisitedPage.findViewById(R.id.list_video_new));
        Dialog_Pay dialog = (Dialog_Pay) ShadowDialog.getLatestDialog();
        assertEquals(item.getPrice(), ((TextView) dialog.findViewById(R.id.txt_price)).getText().toString());
        View pay = dialog.findViewById(R.id.btn_pay);
        pay.performClick();
        // Right after the tap, before any server answer, the button is disabled and the loading
        // layout is visible.
        assertFalse(pay.isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_loading).getVisibility());

        // The app answers the pay request by starting an activity with a VIEW intent whose data is
        // the gateway link; by then the dialog is closed and App.pendingMessage holds
        // "most_visited".
        Intent link = started(main.get());
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertFalse(dialog.isShowing());
        assertEquals("most_visited", App.pendingMessage);
        // order() matches the link's last path segment to a recorded order, which must name the
        // tapped video, the logged-in token and type "1".
        StandInServer.Order order = order(link);
        assertEquals(item.getVideoId(), order.videoId);
        assertEquals(token, order.token);
        assertEquals("1", order.type);

        // The order is still unpaid when the redirect is followed, so the running MainActivity
        // gets the return, shows the expected toast and clears App.pendingMessage.
        main.newIntent(browser(link, MainActivity.class));
        assertEquals("لغو خرید", ShadowToast.getTextOfLatestToast());
        assertNull(App.pendingMessage);
    }

    @Test
    public void paidReturnToShowSubCatsReloadsWithTheFile() throws Exception {
        TestSupport.logIn("09120000602");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cats = main.videoHobby.findViewById(R.id.lst_cat);
        // The category list fills from the server asynchronously, so its first row can only be
        // tapped once the adapter has items.
        TestSupport.waitFor("categories", () -> cats.getAdapter().getItemCount() > 0);
        row(cats, 0).performClick(); // its first subcategory, 1
        // ShowSubCats is built from the very intent MainActivity started, so it sees the extras
        // the category tap put there.
        ActivityController<ShowSubCats> sub = Robolectric.buildActivity(ShowSubCats.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView list = sub.get().findViewById(R.id.list_video_new);
        int id = clickLocked(list).getVideoId();
        // The row count taken before paying lets playsAfterReload tell a finished reload from a
        // half-filled list.
        int count = list.getAdapter().getItemCount();
        ((Dialog_Pay) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_pay).performClick();
        Intent link = started(sub.get());

        order(link).paid = true; // the gateway stand-in never takes money
        // newIntent hands the return to the running ShowSubCats; the bought video must then play
        // from App.mediaUrl, whereas the MainActivity test below expects App.videoBaseUrl.
        sub.newIntent(browser(link, ShowSubCats.class));
        assertEquals("پرداخت با موفقیت انجام شد", ShadowToast.getTextOfLatestToast());
        playsAfterReload(sub.get(), list, count, id, App.mediaUrl + "sample.mp4");
    }

    @Test
    public void paidReturnToMainActivityReloadsMostVisitedAndAFreshStartShowsItsLists() throws Exception {
        TestSupport.logIn("09120000603");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = main.get().videoHobby.mostVisitedPage.findViewById(R.id.list_video_new);
        int id = clickLocked(list).getVideoId();
        int count = list.getAdapter().getItemCount();
        ((Dialog_Pay) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_pay).performClick();
        Intent link = started(main.get());
        order(link).paid = true;
        // The return Intent is kept so the loop below can launch fresh activities with it.
        Intent back = browser(link, MainActivity.class);
        main.newIntent(back);
        assertEquals("پرداخت با موفقیت انجام شد", ShadowToast.getTextOfLatestToast());
        playsAfterReload(main.get(), list, count, id, App.videoBaseUrl + "sample.mp4");

        // the browser's return starts MainActivity afresh: in a new process, or a recreated activity
        for (String pending : new String[]{null, "most_visited"}) {
            App.pendingMessage = pending;
            ShadowToast.reset();
            // Launched with the return as its start intent, a fresh MainActivity must still toast
            // success and refill its most-visited list to the same row count as before.
            MainActivity fresh = Robolectric.buildActivity(MainActivity.class, back).setup().get();
            assertEquals("پرداخت با موفقیت انجام شد", ShadowToast.getTextOfLatestToast());
            RecyclerView freshList = fresh.videoHobby.mostVisitedPage.findViewById(R.id.list_video_new);
            TestSupport.waitFor("the lists", () -> freshList.getAdapter().getItemCount() == count);
        }
    }

    /** Waits for the paid reload to replace the list's rows; the bought video then plays. */
    static void playsAfterReload(Activity a, RecyclerView list, int count, int id, String url) {
        // The video was locked when tapped, so finding the same id unlocked shows that the reload
        // brought in the paid state.
        Predicate<Item_video_hoby> bought = item -> item.getVideoId() == id && item.isUnlocked();
        // Both checks are needed: the count alone can match the old rows, and an unlocked row
        // alone could appear while the list is still filling.
        TestSupport.waitFor("the reload", () -> list.getAdapter().getItemCount() == count && rowWhere(list, bought) != null);
        rowWhere(list, bought).performClick();
        // Tapping the bought row starts an activity whose "urlVideo" extra must be the given base
        // URL plus the file name.
        assertEquals(url, shadowOf(a).getNextStartedActivity().getStringExtra("urlVideo"));
    }

    /** The first row whose video passes the test, or null. */
    static View rowWhere(RecyclerView list, Predicate<Item_video_hoby> test) {
        // Each position is bound through row() rather than read from the list's children, so rows
        // that are not laid out on screen are tested too; each bound view's tag is taken as its
        // Item_video_hoby.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = row(list, i);
            if (test.test((Item_video_hoby) v.getTag())) return v;
        }
        return null;
    }

    @Test
    public void errorAnswerOrNoServerToastsAndCloses() {
        // Logs in by writing the preferences directly, with a token TestSupport.logIn never
        // issued, so the pay request meets an error answer.
        App.preferences.edit().putBoolean("isLogin", true).putString("token", "unknown").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.videoHobby.mostVisitedPage.findViewById(R.id.list_video_new);
        // In the first pass the server answers with an error. In the second it is stopped after
        // the dialog opens, so only the pay request finds no server.
        for (boolean down : new boolean[]{false, true}) {
            ShadowToast.reset();
            clickLocked(list);
            Dialog_Pay dialog = (Dialog_Pay) ShadowDialog.getLatestDialog();
            if (down) server.stop();
            try {
                dialog.findViewById(R.id.btn_pay).performClick();
                TestSupport.waitFor("the dialog to close", () -> !dialog.isShowing());
            } finally {
                // Runs even when the click or the wait fails, so the next pass and later tests
                // have a running server again.
                TestSupport.server();
            }
            assertEquals("خطایی رخ داده است مجدد تلاش کنید", ShadowToast.getTextOfLatestToast());
            // In both cases the dialog closes with the error toast and no activity is started.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    /** Plays the browser: follows the link to the gateway and turns its redirect into an Intent. */
    static Intent browser(Intent link, Class<?> target) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(link.getDataString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read as a browser
        // would see them.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        // The Location is an intent: URI, parsed with URI_INTENT_SCHEME into the Intent a browser
        // would fire.
        Intent back = Intent.parseUri(c.getHeaderField("Location"), Intent.URI_INTENT_SCHEME);
        // A browser adds CATEGORY_BROWSABLE, so only activities whose filters accept browsable
        // intents resolve; the loop requires target to be among them.
        back.addCategory(Intent.CATEGORY_BROWSABLE);
        boolean found = false;
        for (ResolveInfo r : App.context.getPackageManager().queryIntentActivities(back, 0))
            found |= r.activityInfo.name.equals(target.getName());
        assertTrue(target + " takes the return", found);
        return back;
    }

    static StandInServer.Order order(Intent link) {
        // The greedy pattern drops everything up to the last slash, so a link ending in
        // "/orders/17" yields "17".
        String id = link.getDataString().replaceAll(".*/", "");
        for (var o : server.orders()) if (String.valueOf(o.id).equals(id)) return o;
        // A link naming no recorded order fails the test instead of returning null.
        throw new AssertionError("no order " + id);
    }

    static Intent started(Activity a) {
        // peek waits without consuming the intent; the get below then takes it, so later checks of
        // the next started activity don't see it again.
        TestSupport.waitFor("the link", () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits for the list, taps its first locked video and returns it. */
    static Item_video_hoby clickLocked(RecyclerView list) {
        TestSupport.waitFor("the list", () -> list.getAdapter().getItemCount() > 0);
        // The search goes through rowWhere, so a locked video beyond the screen is found as well.
        View v = rowWhere(list, item -> !item.isUnlocked());
        if (v == null) throw new AssertionError("no locked video");
        v.performClick();
        return (Item_video_hoby) v.getTag();
    }

    static View row(RecyclerView list, int i) {
        // A fresh holder of view type 0 is created and bound to position i, so the returned view
        // is detached from the list but carries the tag and click listener that binding gives it.
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }
}
