/*
 * Gson model of a category: title, image, color and its subcategory id list.
 */
package ir.rallelor.dubshow.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemCatModel {

    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("image")
    @Expose
    public String image;
    @SerializedName("color")
    @Expose
    public String color;
    /**
     * Stays null when the JSON has no subcats key, so callers must check for null before
     * iterating.
     */
    @SerializedName("subcats")
    @Expose
    public List<Subcat> subcats = null;

}
