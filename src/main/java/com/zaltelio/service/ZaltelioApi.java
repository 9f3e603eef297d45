/*
 * Declares the push service's three form-encoded POST calls as Retrofit Call objects. Registration
 * returns InitResponse; topic management and action reporting return SendResponse. Each parameter
 * is sent as a form field under its @Field name, with ints and doubles sent as decimal text.
 */
package com.zaltelio.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface ZaltelioApi {
    @FormUrlEncoded
    @POST("register")
    Call<InitResponse> register(
            @Field("api_key") String apiKey,
            @Field("android_id") String androidId,
            @Field("token") String token,
            @Field("brand") String brand,
            @Field("os") String os);

    @FormUrlEncoded
    @POST("topic")
    Call<SendResponse> manageTopic(
            @Field("android_id") String androidId,
            @Field("type") int type,
            @Field("token") String token,
            @Field("topics") String topics);

    /**
     * Latitude and longitude are primitives, so a value is always sent, even when it is 0.0.
     */
    @FormUrlEncoded
    @POST("action")
    Call<SendResponse> reportAction(
            @Field("api_key") String apiKey,
            @Field("signature") String signature,
            @Field("action") String action,
            @Field("token") String token,
            @Field("android_id") String androidId,
            @Field("brand") String brand,
            @Field("os") String os,
            @Field("latitude") double latitude,
            @Field("longitude") double longitude,
            @Field("unique_id") String uniqueId);
}
