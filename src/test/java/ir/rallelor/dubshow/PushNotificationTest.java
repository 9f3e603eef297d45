/*
 * Tests what a push message received by FirebaseService turns into: a posted notification, a click
 * report, or only a command. deliver() hands a RemoteMessage to FirebaseService and captures the
 * work it enqueues through the Jobs shadow. It checks that the work targets FirebaseHandler, then
 * runs FirebaseHandler's onHandleWork on that Intent by reflection. posted() reads the first
 * notification the NotificationManager holds. The click test sends its contentIntent, runs
 * ClickReportService by hand and checks the report the server recorded, including an MD5 signature
 * that md5() recomputes.
 */
package ir.rallelor.dubshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.RemoteMessage;
import com.zaltelio.service.ClickReportService;
import com.zaltelio.service.FirebaseService;
import com.zaltelio.service.Zaltelio;
import com.zaltelio.service.data.CommandInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import ir.rallelor.dubshow.activity.MainActivity;
import ir.rallelor.dubshow.services.FirebaseHandler;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushNotificationTest.Jobs.class)
public class PushNotificationTest {
    /**
     * Its reports() list grows by one per click report; tests index it by the size taken before
     * each send.
     */
    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's JobScheduler, keeping the enqueued work (Robolectric's drops it). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static because Robolectric creates the shadow instance itself; deliver() reads both
         * fields after FirebaseService returns.
         */
        static JobInfo job;
        static Intent work;

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            Jobs.job = job;
            work = item.getIntent();
            // The work is still passed on to the shadow's own enqueue, so its result is what the
            // caller gets back.
            return super.enqueue(job, item);
        }
    }

    @BeforeClass
    public static void startServer() {
        server = TestSupport.server();
    }

    /** Firebase delivers the message; the host's JobScheduler runs the enqueued work. */
    private Intent deliver(String key, String json) throws Exception {
        // Cleared first, so a message that enqueues nothing is not mistaken for the previous
        // delivery.
        Jobs.work = null;
        Robolectric.buildService(FirebaseService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("device-token").addData(key, json).build());
        // No enqueued work means the message led to no handler run, and callers get null.
        if (Jobs.work == null) return null;
        assertEquals(FirebaseHandler.class.getName(), Jobs.job.getService().getClassName());
        // onHandleWork is protected in JobIntentService, so it is invoked by reflection on a newly
        // created FirebaseHandler, running the work synchronously on the test thread instead of
        // through the scheduler.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildService(FirebaseHandler.class).create().get(), Jobs.work);
        return Jobs.work;
    }

    private Notification posted() {
        // Each test starts with no notifications, so index 0 is the first one posted by this
        // test's deliveries.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    @Test
    public void messageBecomesNotificationThatOpensMainActivity() throws Exception {
        deliver("notification", "{\"title\":\"New video\",\"text\":\"Dub it now\",\"action\":{\"type\":0}}");
        Notification n = posted();
        assertEquals("New video", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Dub it now", n.extras.getString(Notification.EXTRA_TEXT));
        // The tap does not open the app directly: it starts ClickReportService, and the app's own
        // PendingIntent rides along in the "userPendingIntent" extra.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ClickReportService.class.getName(), tap.getComponent().getClassName());
        PendingIntent user = tap.getParcelableExtra("userPendingIntent");
        assertEquals(MainActivity.class.getName(), shadowOf(user).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tapReportsClickAndOpensMainActivity() throws Exception {
        deliver("notification", "{\"title\":\"t\",\"text\":\"x\"}");
        // The Android id is read from Settings.Secure because it is part of the signature checked
        // below.
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        for (String apiKey : new String[]{"dubshow", ""}) { // an empty key fails register: the id is empty
            new Zaltelio.Builder().setApiKey(apiKey).setSenderId("dubshow-push").build();
            // Reports are indexed from this size, so the one checked belongs to this pass.
            int before = server.reports().size();
            posted().contentIntent.send();
            // Sending the PendingIntent only records a service start; the test builds
            // ClickReportService from that intent and runs its start command itself.
            Intent started = shadowOf(app).getNextStartedService();
            ClickReportService service = Robolectric.buildService(ClickReportService.class, started)
                    .create().startCommand(0, 1).get();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // The report is sent asynchronously, so the test waits until the server has it and the
            // service has also stopped itself.
            TestSupport.waitFor("click report, then stop",
                    () -> server.reports().size() > before && shadowOf(service).isStoppedBySelf());
            Map<String, String> report = server.reports().get(before);
            assertEquals("click", report.get("action"));
            String uniqueId = report.get("unique_id");
            // unique_id is empty exactly when the API key is.
            assertEquals(apiKey.isEmpty(), uniqueId.isEmpty());
            // The expected signature is the MD5 of action, API key, Android id, device model,
            // "android", unique_id and a fixed suffix, joined without separators.
            assertEquals(md5("click" + apiKey + androidId + Build.MODEL + "android" + uniqueId
                    + "SIGNATURE_SALT_PLACEHOLDER"), report.get("signature"));
        }
        // started with no user intent, as a sticky service restarts: the click is still reported
        int before = server.reports().size();
        // Built with no intent at all; a report must still arrive and the service must still stop
        // itself.
        ClickReportService bare = Robolectric.buildService(ClickReportService.class).create().startCommand(0, 2).get();
        TestSupport.waitFor("bare click report", () -> server.reports().size() > before && shadowOf(bare).isStoppedBySelf());
    }

    @Test
    public void commandOnlyMessagePostsNothing() throws Exception {
        Intent work = deliver("command", "{\"name\":\"refresh\",\"data\":{\"list\":\"videos\"}}");
        // A command message yields work whose "command" extra is the parsed CommandInfo and which
        // has no "notification" extra, so nothing is posted.
        CommandInfo command = (CommandInfo) work.getSerializableExtra("command");
        assertEquals("videos", command.data.get("list"));
        assertFalse(work.hasExtra("notification"));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // a notification whose action carries a command keeps no tap of the app's own
        deliver("notification", "{\"title\":\"t\",\"action\":{\"type\":0,\"data\":{\"command\":\"c\"}}}");
        assertNull(posted().contentIntent);
        // A message under any other key enqueues nothing, so deliver returns null.
        assertNull(deliver("other", "{}"));
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes());
        // BigInteger with signum 1 reads the digest as positive, and %032x pads leading zeros, so
        // a digest starting with byte 0x0a prints "0a…" rather than "a…".
        return String.format("%032x", new BigInteger(1, d));
    }
}
