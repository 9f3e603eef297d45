/*
 * Gson model of one story from the server. Every key is read as a String, including time, and the
 * audio or file reference arrives under "file".
 */
package ir.rallelor.dubshow.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemStroy {

    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("image")
    @Expose
    public String image;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("speaker")
    @Expose
    public String speaker;
    @SerializedName("time")
    @Expose
    public String time;
    @SerializedName("file")
    @Expose
    public String file;

}
