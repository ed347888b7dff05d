package com.lanmedor.sdk.data.remote.webservices

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** Holds the one OkHttpClient that every BaseAPIService request goes through. */
object RetrofitBuilder {

    @JvmStatic
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /** Cancels every queued and running request (on logout). */
    @JvmStatic
    fun allRequestsCancel() {
        client.dispatcher.cancelAll()
    }
}
