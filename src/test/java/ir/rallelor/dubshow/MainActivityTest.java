/*
 * Checks MainActivity's tab bar, its login and permission gating, the story page's dark theme and
 * animated image, the side drawer and the double-back exit under Robolectric. Helpers click and
 * then run one second of main-looper time, consume the next started activity, and assert the pager
 * page together with its red or grey tab colours and bar colour. frames() draws views into bitmaps
 * 16 ms apart, so animations that advance as views draw can progress.
 */
package ir.rallelor.dubshow;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import ir.rallelor.dubshow.activity.*;
import mehdi.sakout.fancybuttons.FancyButton;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * RED marks the selected tab and GREY the others; DARK is the bar colour on the story page.
     */
    static final int RED = Color.parseColor("#a4262f"), GREY = Color.parseColor("#757575"), DARK = 0xFF0E0E0E;
    /**
     * Ordered by pager page, so TABS[i] is the tab for page i.
     */
    static final int[] TABS = {R.id.btn_dub_workshop, R.id.btn_dubshow, R.id.storynight, R.id.video_hoby};
    MainActivity main;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    void click(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    String started() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    void assertPage(int page, int barColor) {
        assertEquals(page, ((LockableViewPager) main.findViewById(R.id.viewpager_main)).getCurrentItem());
        for (int i = 0; i < 4; i++) {
            FancyButton tab = main.findViewById(TABS[i]);
            assertEquals(i == page ? RED : GREY, tab.getCurrentTextColor());
            assertEquals(i == page ? RED : GREY, tab.getIconColor());
        }
        // The toolbar, status bar and navigation bar must all share the page's bar colour.
        assertEquals(barColor, ((ColorDrawable) main.findViewById(R.id.tool_bar).getBackground()).getColor());
        assertEquals(barColor, main.getWindow().getStatusBarColor());
        assertEquals(barColor, main.getWindow().getNavigationBarColor());
    }

    // The device's part: frames drawn 16 ms apart (views animate as they draw).
    static void frames(View view, int count) {
        for (int i = 0; i < count; i++) {
            // Each frame needs the view laid out, since a zero width or height makes createBitmap
            // throw.
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    static boolean moves(ImageView kenBurns) {
        // Copied so the comparison sees the matrix as it was before drawing.
        Matrix before = new Matrix(kenBurns.getImageMatrix());
        frames(kenBurns, 2);
        return !before.equals(kenBurns.getImageMatrix());
    }

    @Test
    public void tabsSwitchPagesBehindLoginAndDarkenTheStoryPage() {
        // Stores the logged-out state before the activity is built.
        App.preferences.edit().putBoolean("isLogin", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.btn_dubshow);
        assertEquals(Login.class.getName(), started());
        click(R.id.btn_dub_workshop);
        assertEquals(Login.class.getName(), started());
        ImageView kenBurns = main.findViewById(R.id.image);
        assertFalse(moves(kenBurns));

        click(R.id.storynight);
        assertPage(2, DARK);
        assertEquals(DARK, ((ColorDrawable) main.findViewById(R.id.video_hoby).getBackground()).getColor());
        // On the story page the image moves between drawn frames, and leaving the page stops it.
        assertTrue(moves(kenBurns));
        click(R.id.video_hoby);
        assertPage(3, RED);
        assertFalse(moves(kenBurns));

        App.preferences.edit().putBoolean("isLogin", true).commit();
        click(R.id.btn_dubshow);
        assertPage(1, RED);
        click(R.id.btn_dub_workshop);
        // Without RECORD_AUDIO, the workshop tab only toasts the permission name and stays on page
        // 1.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(RECORD_AUDIO));
        assertPage(1, RED);
        shadowOf(main.getApplication()).grantPermissions(INTERNET, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, RECORD_AUDIO);
        click(R.id.btn_dub_workshop);
        assertPage(0, RED);

        DrawerLayout drawer = main.findViewById(R.id.drawarleLayout);
        click(R.id.menubtn);
        // Forty frames, 640 ms of simulated time, let the drawer slide fully open.
        frames((View) drawer.getParent(), 40);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        click(R.id.about);
        assertEquals(About_us.class.getName(), started());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
        // At 2000 ms the earlier press has expired, so this one counts as a new first press with
        // its own toast.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // 1900 ms after the second press is still within the window, so the third press exits.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
