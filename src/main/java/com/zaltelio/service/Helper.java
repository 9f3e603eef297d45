/*
 * Static utilities shared by the SDK's services: device identifiers from ANDROID_ID, MD5 hex
 * hashing, request signatures and reporting a named action to the push server. sendAction first
 * registers through Zaltelio to get a unique id, signs the action with it and posts it
 * asynchronously through reportAction. The given Stoppable is then called when that request
 * finishes either way. The identifier, hash and signature helpers return null when the Context is
 * null.
 */
package com.zaltelio.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

abstract class Helper {

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        if (context == null) return null;
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Hashes ANDROID_ID followed directly by key; a null key is appended as the text "null" by
     * string concatenation.
     */
    public static String getDeviceHash(Context context, String key) {
        if (context == null) return null;
        return md5(getAndroidId(context) + key);
    }

    /**
     * Joins action, apiKey, this device's ANDROID_ID, brand, os and the androidId argument with no
     * separators, appends a fixed suffix and returns the MD5 hex of the result. Any change to the
     * order or to a part changes the signature.
     */
    public static String buildSignature(Context context, String action, String apiKey, String brand, String os, String androidId) {
        if (context == null) return null;
        String input = String.format("%s%s%s%s%s%sSIGNATURE_SALT_PLACEHOLDER",
                action, apiKey, getAndroidId(context), brand, os, androidId);
        return md5(input);
    }

    protected static void sendAction(Context context, String action, final Stoppable stoppable) {
        final Zaltelio zaltelio = Zaltelio.getInstance();
        Helper.requireInitialized(zaltelio);
        // The report is sent from inside the registration callbacks, so it always follows
        // registration and uses the returned unique id when one is available.
        zaltelio.register(context, null, new ZaltelioListener<String>() {
            @Override
            public void onSuccess(String uniqueId) {
                sendAction(uniqueId);
            }

            @Override
            public void onError(Exception e) {
                // no uniqueId available, so the signature is built with an empty string
                sendAction("");
            }

            // Puts the unique id last in the signature and sends it with lastToken, ANDROID_ID,
            // device model, the platform name and the coordinates held by Zaltelio.
            private void sendAction(String uniqueId) {
                ZaltelioApi api = zaltelio.apiProvider.getZaltelioApi();
                String signature = buildSignature(context,
                        action,
                        zaltelio.apiKey,
                        Build.MODEL,
                        "android",
                        uniqueId);
                api.reportAction(
                        zaltelio.apiKey,
                        signature,
                        action,
                        FirebaseService.lastToken,
                        getAndroidId(context),
                        Build.MODEL,
                        "android",
                        zaltelio.latitude,
                        zaltelio.longitude,
                        uniqueId)
                        .enqueue(new Callback<SendResponse>() {
                            // The caller is stopped whether the server answered with any HTTP
                            // status or the request failed, so a service that passes itself does
                            // not keep running.
                            @Override
                            public void onResponse(Call<SendResponse> call, Response<SendResponse> response) {
                                if (stoppable != null)
                                    stoppable.stop();
                            }

                            @Override
                            public void onFailure(Call<SendResponse> call, Throwable t) {
                                if (stoppable != null)
                                    stoppable.stop();
                            }
                        });
            }
        });

        logDebug("report action sent: " + action);
    }

    /**
     * Throws ZaltelioException when Zaltelio.getInstance() returned null.
     */
    protected static void requireInitialized(Zaltelio zaltelio) {
        if (zaltelio == null) {
            throw new ZaltelioException("You must first initialize Zaltelio in you Application class " +
                    "with com.zaltelio.service.Zaltelio.Builder.");
        }
    }

    protected static void logDebug(String message) {
    }

    /**
     * Returns the lowercase hex MD5 of s's bytes in the platform default charset, two digits per
     * byte, 32 characters in all. Example: byte -1 becomes 0xFF & b = 255 and then "ff"; byte 10
     * gives "a", which is padded to "0a". If MD5 is unavailable, an empty string is returned.
     */
    public static String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                String h = Integer.toHexString(0xFF & b);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reports the action as sendAction does, with nothing to stop once the request ends.
     */
    protected static void reportAction(Context context, String action) {
        sendAction(context, action, null);
    }
}
