/*
 * Gson bean for a call-to-action button: text and url are nullable, while color and textColor
 * start as empty strings when their keys are absent.
 */
package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/*
* POJO class represent cta_button json object of embed customization
 */
class CtaButton : Serializable {
    @Expose
    @SerializedName("text")
    var text: String? = null
    @Expose
    @SerializedName("url")
    var url: String? = null
    @Expose
    @SerializedName("color")
    var color: String = ""
    @Expose
    @SerializedName("text_color")
    var textColor: String = ""
}
