/*
 * Callback pair that receives either an asynchronous result or the failure.
 */
package com.zaltelio.service;

public interface ZaltelioListener<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
