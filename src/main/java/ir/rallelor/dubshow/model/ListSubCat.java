/*
 * Gson model of one subcategory item. It holds many optional keys, and any key absent from a
 * response stays null.
 */
package ir.rallelor.dubshow.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ListSubCat {

    /**
     * Boxed Integer, so a missing id reads as null rather than 0.
     */
    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("image")
    @Expose
    public String image;
    @SerializedName("price")
    @Expose
    public String price;
    @SerializedName("duration")
    @Expose
    public String duration;
    @SerializedName("color")
    @Expose
    public String color;
    @SerializedName("description")
    @Expose
    public String description;
    /**
     * The two media keys, file and video, are separate fields and are filled independently.
     */
    @SerializedName("file")
    @Expose
    public String file;
    @SerializedName("video")
    @Expose
    public String video;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("speaker")
    @Expose
    public String speaker;
    @SerializedName("content")
    @Expose
    public String content;

}
