package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/*
* POJO class represent one community setup step (id 1..5, completed, unix seconds)
 */
class StepModel : Serializable {
    @Expose
    @SerializedName("id")
    var id: Int? = null
    @Expose
    @SerializedName("completed")
    var completed: Boolean = false
    @Expose
    @SerializedName("timestamp")
    var timestamp: Int = 0
}
