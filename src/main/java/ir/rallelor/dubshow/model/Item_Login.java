/*
 * Gson model of a login reply. The success flag is kept as a String, so checks must compare text.
 */
package ir.rallelor.dubshow.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item_Login {

    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("token")
    @Expose
    public String token;
    @SerializedName("success")
    @Expose
    public String success;

}
