/*
 * Adapts Retrofit's Callback into two hooks: a response with a non-null body goes to onSuccess,
 * while a transport failure or a null body goes to onError.
 */
package com.zaltelio.service;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

abstract class ApiCallback<T> implements Callback<T> {
    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        onError(t);
    }

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        // Retrofit leaves body() null for non-2xx responses, so HTTP errors also reach onError.
        if (response.body() != null) {
            onSuccess(response.body());
        } else {
            onError(new NullPointerException("InitResponse body was null"));
        }

    }

    protected abstract void onSuccess(T t);

    protected abstract void onError(Throwable t);
}
