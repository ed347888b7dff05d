/*
 * Gson fills one feed tab from JSON: id, title, icon, a feedEndType code and an ApiModel; missing
 * ints stay 0 and missing strings or objects stay null.
 */
package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/*
* POJO class represent one tab of the feed_menu response
 */
class MenuModel {
    @Expose
    @SerializedName("id")
    var id: Int = 0
    @Expose
    @SerializedName("title")
    var title: String? = null
    @Expose
    @SerializedName("icon")
    var icon: String? = null
    @Expose
    @SerializedName("feed_end_type")
    var feedEndType: Int = 0
    @Expose
    @SerializedName("api")
    var apiModel: ApiModel? = null
}
