/*
 * Gson model that maps each font weight and italic variant of a brand to a string, with one field
 * per JSON key such as demi_bold_italic; any key missing from the JSON leaves its field as an
 * empty string rather than null.
 */
package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BrandFontsModel {
    @Expose
    @SerializedName("bold")
    var bold: String = ""
    @Expose
    @SerializedName("medium")
    var medium: String = ""
    @Expose
    @SerializedName("heavy")
    var heavy: String = ""
    @Expose
    @SerializedName("demi_bold")
    var demiBold: String = ""
    @Expose
    @SerializedName("regular")
    var regular: String = ""
    @Expose
    @SerializedName("bold_italic")
    var boldItalic: String = ""
    @Expose
    @SerializedName("heavy_italic")
    var heavyItalic: String = ""
    @Expose
    @SerializedName("demi_bold_italic")
    var demiBoldItalic: String = ""
}
