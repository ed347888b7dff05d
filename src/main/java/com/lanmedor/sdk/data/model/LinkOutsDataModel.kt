package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/*
* POJO class represent one element of the linkouts response data array
 */
class LinkOutsDataModel {
    @Expose
    @SerializedName("linkouts_id")
    var linkOutsId: Int = 0
    @Expose
    @SerializedName("linkouts")
    var linkOuts: ArrayList<LinkOutModel> = ArrayList()
}
