package com.zaltelio.service.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * The "command" part of a push message: a command for the app with its data.
 */
public class CommandInfo implements Serializable {
    @SerializedName("name")
    public String name;

    @SerializedName("data")
    public Map<String, String> data;
}
