/*
 * Gson model whose link is opened by Dialog_Pay's ACTION_VIEW intent.
 */
package ir.rallelor.dubshow.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class M_Pay {

    @SerializedName("link")
    @Expose
    public String link;

}
