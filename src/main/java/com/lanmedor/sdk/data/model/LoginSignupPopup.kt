package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/*
* POJO class represent login_signup_popup json object of mobile configs response
 */
class LoginSignupPopup(
    @Expose
    @SerializedName("popup_after")
    var popupAfter: Int? = null,
    @Expose
    @SerializedName("enable")
    var enable: Boolean? = null
)
