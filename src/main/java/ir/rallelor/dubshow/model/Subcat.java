/*
 * Gson model holding only a subcategory's boxed id, which stays null if the key is missing.
 */
package ir.rallelor.dubshow.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Subcat {

    @SerializedName("id")
    @Expose
    public Integer id;

}
