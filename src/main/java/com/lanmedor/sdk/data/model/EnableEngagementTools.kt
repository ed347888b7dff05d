/*
 * Gson-mapped spark, comment, share and repost switches; each starts as null until the payload
 * supplies it, and the class is Serializable.
 */
package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class EnableEngagementTools : Serializable {
    @SerializedName("spark")
    @Expose
    var spark: Boolean? = null

    @SerializedName("comment")
    @Expose
    var comment: Boolean? = null

    @SerializedName("share")
    @Expose
    var share: Boolean? = null

    @SerializedName("repost")
    @Expose
    var repost: Boolean? = null
}
