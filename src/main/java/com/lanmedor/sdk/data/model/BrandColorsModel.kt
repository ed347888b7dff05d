/*
 * Gson bean for the brand's color palette, split into three nested groups that each mirror one
 * JSON object. Every value is a nullable String, so a key missing from the response leaves its
 * field null and callers must supply their own fallback. Each group holds a base color plus
 * numbered shades keyed by suffix.
 */
package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/*
* POJO class represent brand_colors json object of brand config response
 */
class BrandColorsModel {
    @Expose
    @SerializedName("primary")
    var primary: PrimaryColorModel? = null
    @Expose
    @SerializedName("secondary")
    var secondary: SecondaryColorModel? = null
    @Expose
    @SerializedName("tertiary")
    var tertiary: TertiaryColorModel? = null

    /**
     * The primary group runs from shade 100 to 700 but has no 500 key; the base color sits under
     * "primary".
     */
    class PrimaryColorModel {
        @Expose
        @SerializedName("primary")
        var primary: String? = null
        @Expose
        @SerializedName("primary_100")
        var primary100: String? = null
        @Expose
        @SerializedName("primary_200")
        var primary200: String? = null
        @Expose
        @SerializedName("primary_300")
        var primary300: String? = null
        @Expose
        @SerializedName("primary_400")
        var primary400: String? = null
        @Expose
        @SerializedName("primary_600")
        var primary600: String? = null
        @Expose
        @SerializedName("primary_700")
        var primary700: String? = null
    }

    /**
     * Besides its base color, the secondary group has only shades 300, 400 and 600.
     */
    class SecondaryColorModel {
        @Expose
        @SerializedName("secondary")
        var secondary: String? = null
        @Expose
        @SerializedName("secondary_300")
        var secondary300: String? = null
        @Expose
        @SerializedName("secondary_400")
        var secondary400: String? = null
        @Expose
        @SerializedName("secondary_600")
        var secondary600: String? = null
    }

    /**
     * The tertiary group runs from shade 100 to 400, with no shades above that.
     */
    class TertiaryColorModel {
        @Expose
        @SerializedName("tertiary")
        var tertiary: String? = null
        @Expose
        @SerializedName("tertiary_100")
        var tertiary100: String? = null
        @Expose
        @SerializedName("tertiary_200")
        var tertiary200: String? = null
        @Expose
        @SerializedName("tertiary_300")
        var tertiary300: String? = null
        @Expose
        @SerializedName("tertiary_400")
        var tertiary400: String? = null
    }
}
