/*
 * Retrofit interface that POSTs to info/{token}?details=true with the given Authorization header.
 */
package com.zaltelio.service;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

interface FirebaseApi {
    @POST("info/{token}?details=true")
    Call<String> getInstanceInfo(
            @Header("Authorization") String authorization,
            @Path("token") String token);
}
