/*
 * Gson model of a reply carrying status, message and a result holding unique_id.
 */
package com.zaltelio.service;

import com.google.gson.annotations.SerializedName;

class InitResponse {
    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    @SerializedName("result")
    public InitResult result;
}
