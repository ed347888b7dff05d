package com.lanmedor.sdk.data.remote.webservices

/** Upload progress of a BaseAPIService file upload, in percent (0..100), called on the main thread. */
interface ProgressListener {
    fun onProgressUpdate(percentage: Int)
}
