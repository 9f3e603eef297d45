/*
 * Gson model mapping the JSON field unique_id to uniqueId.
 */
package com.zaltelio.service;

import com.google.gson.annotations.SerializedName;

class InitResult {
    @SerializedName("unique_id")
    public String uniqueId;
}
