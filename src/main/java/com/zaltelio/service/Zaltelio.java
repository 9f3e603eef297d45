/*
 * Holds the push SDK's process-wide instance and registers the device with the push service.
 * Builder.build() creates and stores the instance. Until then, getInstance() returns null and
 * there is no ApiProvider for register() to use. register() posts the API key, Android id, token,
 * device model and "android" through ZaltelioApi, and reports the outcome to the listener
 * asynchronously.
 */
package com.zaltelio.service;

import android.content.Context;
import android.os.Build;

/**
 * Entry point of the push SDK; the app builds it once in its Application class.
 */
public class Zaltelio {
    private static Zaltelio instance;

    ApiProvider apiProvider;
    String apiKey;
    double latitude;
    double longitude;

    public static Zaltelio getInstance() {
        return instance;
    }

    /**
     * Asks the push service for this device's unique id. The token defaults to the last one
     * Firebase delivered.
     */
    public void register(Context context, String token, final ZaltelioListener<String> listener) {
        // A null token falls back to FirebaseService.lastToken.
        apiProvider.getZaltelioApi().register(apiKey, Helper.getAndroidId(context),
                token != null ? token : FirebaseService.lastToken, Build.MODEL, "android")
                .enqueue(new ApiCallback<InitResponse>() {
                    @Override
                    protected void onSuccess(InitResponse response) {
                        // A reply without a result counts as failure, and its message becomes the
                        // exception text.
                        if (response.result != null) {
                            listener.onSuccess(response.result.uniqueId);
                        } else {
                            listener.onError(new ZaltelioException(response.message));
                        }
                    }

                    @Override
                    protected void onError(Throwable t) {
                        // String.valueOf turns a null message into the text "null".
                        listener.onError(new ZaltelioException(String.valueOf(t.getMessage())));
                    }
                });
    }

    public static class Builder {
        private String apiKey;
        private String senderId;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setSenderId(String senderId) {
            this.senderId = senderId;
            return this;
        }

        public Zaltelio build() {
            Zaltelio zaltelio = new Zaltelio();
            zaltelio.apiKey = apiKey;
            zaltelio.apiProvider = ApiProvider.getInstance(senderId);
            // Each build() replaces the stored instance, so getInstance() returns the most
            // recently built one.
            instance = zaltelio;
            return zaltelio;
        }
    }
}
