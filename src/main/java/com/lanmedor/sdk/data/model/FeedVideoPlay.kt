package com.lanmedor.sdk.data.model

import com.lanmedor.sdk.core.enums.FeedPlayType
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/*
* POJO class represent feed video play json object of mobile configs response
 */
class FeedVideoPlay(
    @Expose
    @SerializedName("type")
    var type: Int = FeedPlayType.LOOP.getValue(),
    @Expose
    @SerializedName("repeat_video")
    var repeatVideo: Int = 0,
    @Expose
    @SerializedName("swipe_after")
    var swipeAfter: Int = 1
)
