/*
 * Holds a server reply's status code and message, mapped by Gson.
 */
package com.zaltelio.service;

import com.google.gson.annotations.SerializedName;

class SendResponse {
    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;
}
