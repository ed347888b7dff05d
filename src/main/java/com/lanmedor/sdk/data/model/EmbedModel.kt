package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/*
* POJO class represent an embed: its id, type, style and customization
 */
class EmbedModel : Serializable {
    @Expose
    @SerializedName("id")
    var id: String? = null
    @Expose
    @SerializedName("type")
    var type: String? = null
    @Expose
    @SerializedName("style")
    var style: String? = null
    @Expose
    @SerializedName("customization")
    var customization: Customization? = null
}
