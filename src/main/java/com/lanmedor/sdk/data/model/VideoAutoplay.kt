package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lanmedor.sdk.core.enums.FeedAutoplayType

/*
* POJO class represent video_autoplay json object of mobile configs response
 */
class VideoAutoplay {
    @Expose
    @SerializedName("type")
    var type: Int = FeedAutoplayType.ALWAYS.value
    @Expose
    @SerializedName("autoplay_after")
    var autoPlayAfter: Int = 0
}
