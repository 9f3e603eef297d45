package ir.rallelor.dubshow;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import ir.rallelor.dubshow.Retrofit.ApiMethods;
import ir.rallelor.dubshow.Retrofit.RetrofitFactory;

import stubserver.StandInServer;

/**
 * What the tests share: the stand-in server, and waiting on the main looper for work that
 * arrives from other threads (network answers, ffmpeg).
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Starts the stand-in server; every test class calls it before its first app starts, since
     * App builds the push SDK's client with the server's address once per run. Also makes the JVM look like Android's VM to the libraries that
     * ask: on a device Retrofit hands its answers to the main thread because the VM is Dalvik.
     */
    public static StandInServer server() {
        System.setProperty("java.vm.name", "Dalvik");
        return StandInServer.start();
    }

    /**
     * Logs a user in through the server's SMS step (the code read from its outbox) and stores the
     * login as the Login screen does; returns the token.
     */
    public static String logIn(String mobile) throws IOException {
        ApiMethods api = RetrofitFactory.getRetrofit().create(ApiMethods.class);
        api.login("T", mobile).execute();
        String sms = server().outbox().get(server().outbox().size() - 1).text;
        String token = api.verify(App.encode(sms.substring(sms.length() - 4)), mobile).execute().body().token;
        App.preferences.edit().putString("token", token).putBoolean("isLogin", true).commit();
        return token;
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
