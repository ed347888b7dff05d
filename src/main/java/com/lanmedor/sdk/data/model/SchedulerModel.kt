package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/*
* POJO class represent the scheduler json object of a loop
 */
class SchedulerModel : Serializable {
    @Expose
    @SerializedName("scheduler_id")
    var schedulerId: Int = 0
}
