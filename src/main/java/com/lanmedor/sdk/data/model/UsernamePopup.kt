package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/*
* POJO class represent username_popup json object of mobile configs response
 */
class UsernamePopup {
    @Expose
    @SerializedName("popup_after")
    var popupAfter: Int? = null
    @Expose
    @SerializedName("enable")
    var enable: Boolean? = null
}
