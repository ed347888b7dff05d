package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/*
* POJO class represent the logged-in user's membership in a loop ("1" = owner)
 */
class MemberInfoModel : Serializable {
    @Expose
    @SerializedName("role")
    var role: String? = null
}
