package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/*
* POJO class represent the setup steps of a community
 */
class CommunitySetupModel : Serializable {
    @Expose
    @SerializedName("steps")
    var steps: ArrayList<StepModel>? = null
}
