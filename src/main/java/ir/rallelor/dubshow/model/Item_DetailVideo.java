/*
 * Gson model that reads only the description key of a video detail response.
 */
package ir.rallelor.dubshow.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item_DetailVideo {

    @SerializedName("description")
    @Expose
    public String description;

}
