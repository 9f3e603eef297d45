/*
 * Gson model holding the about-us text from the body key.
 */
package ir.rallelor.dubshow.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class M_AboutUs {

    @SerializedName("body")
    @Expose
    public String body;

}
