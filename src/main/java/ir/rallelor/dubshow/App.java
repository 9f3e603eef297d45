/*
 * Sets up process-wide state when the app starts: the application context, the "dubshow"
 * preferences, the media base URLs and the push SDK instance. Other classes read these through
 * static fields and helpers, so those are valid only after onCreate has run. The helpers cover
 * toasts, logging, network checks, login state, the device id and Base64 encoding.
 */
package ir.rallelor.dubshow;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.zaltelio.service.Zaltelio;

import java.nio.charset.StandardCharsets;

public class App extends Application {

    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public static SharedPreferences preferences;
    /**
     * The list ("dub_training" or "most_visited") to reload when the payment page sends the user
     * back; null when no payment is under way.
     */
    public static String pendingMessage;
    /**
     * A no-op by default, so callers can run it without a null check.
     */
    public static Runnable deferredAction = new Runnable() {
        @Override
        public void run() {
        }
    };
    public static String imageBaseUrl, videoBaseUrl, mediaUrl, voiceBaseUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        preferences = getSharedPreferences("dubshow", MODE_PRIVATE);

        // The dubshow.server system property can override the server root. The root must end with
        // a slash, because folder paths are appended directly to it.
        String server = System.getProperty("dubshow.server", "https://app-server.example/project/public/");
        imageBaseUrl = server + "uploads/images/";
        videoBaseUrl = server + "uploads/videos/";
        // mediaUrl points at the same videos folder as videoBaseUrl.
        mediaUrl = server + "uploads/videos/";
        voiceBaseUrl = server + "uploads/voices/";

        new Zaltelio.Builder()
                .setApiKey("dubshow")
                .setSenderId("dubshow-push")
                .build();
    }

    public static void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void logInfo(String message) {
        Log.i("DubShow", message);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, the info is null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isLoggedIn() {
        return preferences.getBoolean("isLogin", false);
    }

    public static String getToken() {
        // An empty string, not null, means no token is stored.
        return preferences.getString("token", "");
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The code goes to the server as Base64 of its UTF-8 bytes, on one line.
     */
    public static String encode(String code) {
        return Base64.encodeToString(code.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
