package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/*
* POJO class represent repost json object of a feed item: who reposted the video
 */
class RepostModel : Serializable {
    @Expose
    @SerializedName("owner")
    var owner: MembersModel? = null
}
