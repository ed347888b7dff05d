package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/*
* POJO class represent the api json object of a feed menu tab: the feed url and its type
 */
class ApiModel {
    @Expose
    @SerializedName("url")
    var url: String = ""
    @Expose
    @SerializedName("type")
    var type: String? = null
}
