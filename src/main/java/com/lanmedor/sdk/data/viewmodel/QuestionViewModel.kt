package com.lanmedor.sdk.data.viewmodel

import com.lanmedor.sdk.data.model.QuestionModel

/** A loop's Q&A questions, and the question a deep link asked to open. */
class QuestionViewModel private constructor() {
    val loopQuestionsArr = ArrayList<QuestionModel>()

    /** Question id from the last deep link, opened by the loop's Q&A screen. */
    var questionIdFromDeepLink: String? = null

    fun setDeepLinkLoopQuestionId(questionId: String?) {
        questionIdFromDeepLink = questionId
    }

    companion object {
        private var shared: QuestionViewModel? = null

        val instance: QuestionViewModel? @JvmName("sharedInstance") get() = getInstance()

        @JvmStatic
        fun getInstance(): QuestionViewModel = shared ?: QuestionViewModel().also { shared = it }
    }
}
