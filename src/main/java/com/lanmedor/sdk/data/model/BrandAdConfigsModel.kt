/*
 * Gson model of two ad flags, feed_stream and in_video_stream, each false when absent from the
 * JSON.
 */
package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BrandAdConfigsModel {
    @Expose
    @SerializedName("feed_stream")
    var feedStream: Boolean = false
    @Expose
    @SerializedName("in_video_stream")
    var inVideoStream: Boolean = false
}
