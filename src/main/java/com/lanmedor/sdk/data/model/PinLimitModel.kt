package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/*
* POJO class represent limit for pin loop and loop_videos
 */
data class PinLimitModel(
    @Expose
    @SerializedName("loop")
    var loop: Int = 2,

    @Expose
    @SerializedName("loop_videos")
    var loopVideos: Int = 2
)
