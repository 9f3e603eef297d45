/*
 * Carries a push notification's title, text and tap action. Gson fills it from the message's JSON,
 * and it travels between components as Serializable.
 */
package com.zaltelio.service.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The "notification" part of a push message.
 */
public class NotificationInfo implements Serializable {
    @SerializedName("title")
    public String title;

    @SerializedName("text")
    public String text;

    /**
     * Defaults to an Action with empty data and type 0, so an object built with the no-argument
     * constructor always has a usable action.
     */
    @SerializedName("action")
    private Action action = new Action();

    /**
     * What a tap on the notification does.
     */
    public Action getAction() {
        return action;
    }

    public static class Action implements Serializable {
        @SerializedName("data")
        private Map<String, String> data = new HashMap<>();

        @SerializedName("type")
        private int type;

        public Map<String, String> getData() {
            return data;
        }

        public int getType() {
            return type;
        }
    }
}
