/*
 * Declares the server's HTTP GET endpoints as a Retrofit interface. The Retrofit instance from
 * RetrofitFactory turns it into a working client through create, and each method returns a Call
 * that the caller runs with enqueue or execute. Relative paths resolve against a base URL ending
 * in api/v1/. @Path values fill the braces in a path and @Query values become URL query
 * parameters. List endpoints take a page number for paging, and most also take a device id plus
 * either a code or a token.
 */
package ir.rallelor.dubshow.Retrofit;

import ir.rallelor.dubshow.model.ItemCatModel;
import ir.rallelor.dubshow.model.ItemStroy;
import ir.rallelor.dubshow.model.Item_DetailVideo;
import ir.rallelor.dubshow.model.Item_Login;
import ir.rallelor.dubshow.model.ListSubCat;
import ir.rallelor.dubshow.model.M_AboutUs;
import ir.rallelor.dubshow.model.M_Pay;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiMethods {


    @GET("cats")
    Call<List<ItemCatModel>> getCats(@Query("device") String deviceId, @Query("code") String code, @Query("page") int page);

    /**
     * The int argument fills the {taskId} segment, so getVideos(5, "d", "t", 2) requests
     * videos/5?device=d&token=t&page=2 relative to the base URL.
     */
    @GET("videos/{taskId}")
    Call<List<ListSubCat>> getVideos(@Path("taskId") int subCode, @Query("device") String deviceId, @Query("token") String token, @Query("page") int page);


    @GET("voices")
    Call<List<ItemStroy>> getVoices(@Query("device") String deviceId, @Query("code") String code, @Query("page") int page);

    @GET("videos-latest")
    Call<List<ListSubCat>> getLatestVideos(@Query("device") String deviceId, @Query("code") String code, @Query("page") int page);

    @GET("videos-best")
    Call<List<ListSubCat>> getBestVideos(@Query("device") String deviceId, @Query("token") String token, @Query("page") int page);

    @GET("video/{taskId}")
    Call<List<Item_DetailVideo>> getVideo(@Path("taskId") int taskId);

    @GET("order/{taskId}")
    Call<M_Pay> getOrder(@Path("taskId") int taskId, @Query("token") String token, @Query("type") String type);

    @GET("contact-us")
    Call<M_AboutUs> getContactUs();

    @GET("about-us")
    Call<M_AboutUs> getAboutUs();

    @GET("verify")
    Call<Item_Login> verify(@Query("activeCode") String activecode, @Query("mobile") String mobile);

    @GET("login")
    Call<Item_Login> login(@Query("displayName") String displayName, @Query("mobile") String mobile);

    @GET("learns")
    Call<List<ListSubCat>> getLearns(@Query("device") String deviceId, @Query("token") String token, @Query("page") int page);

}
