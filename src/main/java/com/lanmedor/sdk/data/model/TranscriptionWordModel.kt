package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/*
* POJO class represent one word of the contextual transcript
 */
class TranscriptionWordModel {
    @Expose
    @SerializedName("text")
    var text: String = ""
    @Expose
    @SerializedName("start")
    var start: Int = 0

    /** UI state of the share card: the word is picked / suggested. */
    var isSelected: Boolean = false
    var isSuggested: Boolean = false
}
