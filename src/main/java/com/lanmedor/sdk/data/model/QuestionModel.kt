package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/*
* POJO class represent a loop question (data of the add/edit question api)
 */
class QuestionModel {
    @Expose
    @SerializedName("question_id")
    var questionId: String = ""

    @Expose
    @SerializedName("question")
    var question: String = ""
}
