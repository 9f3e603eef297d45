/*
 * Checks that About_us and Contact_Us show text loaded from the server. The loading panel is gone
 * once the text has arrived. When the server is down, the panel stays up with a refresh button and
 * no spinner, and a tap after the server is back loads the text.
 */
package ir.rallelor.dubshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.TestSupport;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AboutContactTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    private static void assertTextArrives(Activity activity, int textId, String expected) {
        View panel = activity.findViewById(R.id.layout_lodaing);
        // The panel turning GONE marks the answer as bound; the text is then checked by substring.
        TestSupport.waitFor("the text", () -> panel.getVisibility() == View.GONE);
        assertTrue(((TextView) activity.findViewById(textId)).getText().toString().contains(expected));
    }

    @Test
    public void aboutUsShowsTheServersText() {
        Activity about = Robolectric.buildActivity(About_us.class).setup().get();
        assertTextArrives(about, R.id.txt_about, "sample dubbing service");
    }

    @Test
    public void contactUsShowsTheServersText() {
        Activity contact = Robolectric.buildActivity(Contact_Us.class).setup().get();
        assertTextArrives(contact, R.id.txt_contact, "support@example.invalid");
    }

    @Test
    public void serverDownShowsRefreshAndATapAfterItIsBackLoadsTheText() {
        StandInServer server = TestSupport.server();
        // Stopped before the activity is built, so its first request fails.
        server.stop();
        Activity contact = Robolectric.buildActivity(Contact_Us.class).setup().get();
        View refresh = contact.findViewById(R.id.btn_refresh);
        TestSupport.waitFor("the refresh button", () -> refresh.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, contact.findViewById(R.id.layout_lodaing).getVisibility());
        assertEquals(View.GONE, contact.findViewById(R.id.loading).getVisibility());

        TestSupport.server();
        refresh.performClick();
        // The tap hides the refresh button at once, before any answer comes back.
        assertEquals(View.GONE, refresh.getVisibility());
        assertTextArrives(contact, R.id.txt_contact, "support@example.invalid");
    }
}
