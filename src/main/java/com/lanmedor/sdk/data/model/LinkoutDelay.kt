package com.lanmedor.sdk.data.model

import com.lanmedor.sdk.core.enums.LinkDelayType
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/*
* POJO class represent linkout_delay json object of mobile configs response
 */
class LinkoutDelay(
    @Expose
    @SerializedName("appear_after")
    var appearAfter: Int = 10,

    @Expose
    @SerializedName("type")
    var type: Int = LinkDelayType.CUSTOM.getValue()
)
