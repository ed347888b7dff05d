/*
 * Gson-mapped profile-completion popup settings: a numeric popup_after value and an enable flag,
 * both starting as null.
 */
package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CompleteProfilePopup (@field:SerializedName("popup_after") @field:Expose
                            var popupAfter:Int?=null,
                            @field:SerializedName("enable") @field:Expose
                            var enable:Boolean?=null)
