package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/*
* POJO class represent fonts_config json object of brand config response
 */
class FontsConfigModel {
    @Expose
    @SerializedName("size")
    var size: Float? = null
}
