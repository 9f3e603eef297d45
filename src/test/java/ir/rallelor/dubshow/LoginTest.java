/*
 * Tests the phone-login screen under Robolectric against the TestSupport server, whose outbox
 * records each SMS sent. One test reads the code from the latest SMS and enters it through the
 * on-screen keypad, first wrongly and then corrected with backspace. The other checks that bad
 * input, a missing network or an incomplete code are refused before any request is made.
 */
package ir.rallelor.dubshow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import ir.rallelor.dubshow.activity.Login;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static StandInServer server;
    static final int[] KEYS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
            R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    @BeforeClass
    public static void startServer() {
        server = TestSupport.server();
    }

    static void type(Login login, String keys) {
        // Maps '<' to the backspace key and each digit to its key, so "12<" clicks button_1,
        // button_2, then button_back.
        for (char c : keys.toCharArray()) login.findViewById(c == '<' ? R.id.button_back : KEYS[c - '0']).performClick();
    }

    static EditText edit(Login login, int id) {
        return login.findViewById(id);
    }

    static Login fill(String name, String phone) {
        // Each call builds a fresh Login, fills both fields and presses send.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        edit(login, R.id.edt_inputName).setText(name);
        edit(login, R.id.edt_inputNumber).setText(phone);
        login.findViewById(R.id.btn_send_phone).performClick();
        return login;
    }

    @Test
    public void smsCodeThroughTheKeypadLogsIn() {
        // The outbox size taken before sending lets the wait detect the new SMS.
        int sent = server.outbox().size();
        Login login = fill("Sara", "09120000005");
        // While the request runs, the send button is disabled and a loading dialog shows.
        assertFalse(login.findViewById(R.id.btn_send_phone).isEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.waitFor("the code", () -> server.outbox().size() > sent && !ShadowDialog.getLatestDialog().isShowing());
        // 700 ms lets the switch from the phone form to the code form finish.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, login.findViewById(R.id.layout_inputNumber).getVisibility());
        assertTrue(login.findViewById(R.id.layout_input_code).isShown() && login.findViewById(R.id.layout_keyboard).isShown());
        assertTrue(login.findViewById(R.id.editText).isFocused());
        StandInServer.Sms sms = server.outbox().get(server.outbox().size() - 1);
        String code = sms.text.substring(sms.text.length() - 4);

        // Sends a wrong code by raising the last digit mod 10, so 4729 becomes 4720.
        type(login, code.substring(0, 3) + (char) ('0' + (code.charAt(3) - '0' + 1) % 10));
        login.findViewById(R.id.button_send).performClick();
        TestSupport.waitFor("refusal", () -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing() || App.isLoggedIn());

        // backspace clears the focused last box; on the empty box it only moves back
        type(login, "<<");
        // The first backspace cleared box 4; the second only moved focus back to box 3, whose
        // digit remains.
        assertTrue(login.findViewById(R.id.editText3).isFocused());
        assertEquals(code.substring(2, 3), edit(login, R.id.editText3).getText().toString());
        assertEquals("", edit(login, R.id.editText4).getText().toString());
        // Typing the last two digits from box 3 completes the correct code.
        type(login, code.substring(2));
        login.findViewById(R.id.button_send).performClick();
        TestSupport.waitFor("login", login::isFinishing);
        assertTrue(App.isLoggedIn() && !App.getToken().isEmpty());
        assertEquals("welcome Sara", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() {
        // Ten digits are refused with an error on the number field only.
        Login login = fill("Sara", "0912000000");
        assertNotNull(edit(login, R.id.edt_inputNumber).getError());
        assertNull(edit(login, R.id.edt_inputName).getError());
        login = fill("", "09120000006");
        assertNotNull(edit(login, R.id.edt_inputName).getError());
        // The button stays enabled because no request was sent.
        assertTrue(login.findViewById(R.id.btn_send_phone).isEnabled());

        // Removing the active network makes App.isNetworkAvailable return false.
        shadowOf((ConnectivityManager) App.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login = fill("", "0912");
        assertEquals("اتصال اینترنت را بررسی کنید", ShadowToast.getTextOfLatestToast());
        // The network check comes first: no field error is set, even though both fields are
        // invalid.
        assertNull(edit(login, R.id.edt_inputNumber).getError());

        // a missing digit toasts and sends nothing (no loading dialog was shown in this test)
        login.findViewById(R.id.layout_input_code).setVisibility(View.VISIBLE);
        login.findViewById(R.id.editText).requestFocus();
        type(login, "123");
        login.findViewById(R.id.button_send).performClick();
        assertEquals("کد وارد شده صحیح نیست", ShadowToast.getTextOfLatestToast());
        // No dialog was shown in this test, so a null latest dialog proves no request started.
        assertNull(ShadowDialog.getLatestDialog());

        login.findViewById(R.id.btn_back).performClick();
        assertTrue(login.isFinishing());
    }
}
