/*
 * Stand-in for com.mindorks.android:prdownloader's PRDownloader (not served here): download(url,
 * dirPath, fileName).build().start(listener) fetches the URL over HTTP with okhttp into
 * dirPath/fileName on a background thread and calls the listener on the main thread with what
 * happened. Downloads are not resumable here, so there is no record database to clean up.
 */
package com.downloader;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class PRDownloader {
    private static volatile OkHttpClient client = new OkHttpClient();

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig config) {
        client = new OkHttpClient.Builder()
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    /** Drops the resume records older than the given days; this stand-in keeps none. */
    public static void cleanUp(int days) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    static OkHttpClient client() {
        return client;
    }
}
