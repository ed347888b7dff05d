/*
 * Gson fills these loop settings from the keys in each @SerializedName; a missing key keeps the
 * default, false or null.
 */
package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/*
* POJO class represent settings json object of a loop
 */
class SettingsModel : Serializable {
    @Expose
    @SerializedName("discoverable")
    var discoverable: Boolean = false
    @Expose
    @SerializedName("allow_subscription")
    var allowSubscription: Boolean = false
    @Expose
    @SerializedName("allow_public_subscription")
    var allowPublicSubscription: Boolean = false
    /**
     * Any? lets Gson return whatever JSON arrives here, such as a Double, a String or a map.
     */
    @Expose
    @SerializedName("subscription_discount_offer_type")
    var subscriptionDiscountOfferType: Any? = null
}
