package com.lanmedor.sdk.core.interfaces;

/**
 * Callback of a BaseAPIService request, called on the main thread: the raw response body on
 * success, or the error (see BaseAPIService) on failure. Declared in Java so that Kotlin
 * implementors may take the arguments as String or String?.
 */
public interface ResponseListener {
    void onSuccess(String response);

    void onFailure(String error);
}
