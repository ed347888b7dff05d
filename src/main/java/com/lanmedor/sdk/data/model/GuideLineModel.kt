/*
 * Gson bean for one guideline row; position defaults to 0 and title and description to empty
 * strings when their keys are absent.
 */
package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/*
* POJO class represent one numbered guideline row
 */
class GuideLineModel {
    @Expose
    @SerializedName("position")
    var position: Int = 0
    @Expose
    @SerializedName("title")
    var title: String = ""
    @Expose
    @SerializedName("description")
    var description: String = ""
}
