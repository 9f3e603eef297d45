/*
 * Checks the launch path: after three seconds of main-looper time, Splash starts MainActivity and
 * finishes. MainActivity, built from that intent, must show its four top buttons and open its
 * pager on item 3, where a Video_Hobby page is shown.
 */
package ir.rallelor.dubshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ir.rallelor.dubshow.activity.MainActivity;
import ir.rallelor.dubshow.activity.Splash;
import ir.rallelor.dubshow.ui.Video_Hobby;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void splashOpensMainActivityOnTheVideoHobbyPage() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // Three seconds of main-looper time run out the splash delay, so the next activity has
        // been started.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int id : new int[]{R.id.video_hoby, R.id.storynight, R.id.btn_dubshow, R.id.btn_dub_workshop}) {
            assertTrue(main.findViewById(id).isShown());
        }
        LockableViewPager pager = main.findViewById(R.id.viewpager_main);
        // The pager must open on item 3; the Video_Hobby page is then found by type among the
        // pager's children rather than by index.
        assertEquals(3, pager.getCurrentItem());
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof Video_Hobby) page = pager.getChildAt(i);
        }
        assertTrue(page != null && page.isShown());
    }
}
