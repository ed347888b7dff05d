/*
 * Handles the server reply to editing a question, following the add handler but without its
 * select-after-add step. The edited QuestionModel parsed from the reply's "data" object is handed
 * to the fragment. In loop mode it is written over every entry of the shared loop list whose
 * questionId matches, compared without case, before the list is redrawn.
 */
package com.lanmedor.sdk.ui.fragment

import android.view.View
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.QuestionModel
import com.lanmedor.sdk.data.viewmodel.QuestionViewModel
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class CameraNewFragmentCallEditQuestionAPIClosure2(private val fragment: CameraNewFragment) : ResponseListener{
    override fun onFailure(error: String) {
        fragment.customQuestionLayout?.visibility = View.VISIBLE
        fragment.questionListLayout?.visibility = View.GONE
        // A "404" error only swaps the layouts; any other error text is shown as a toast.
        if (!error.equals("404", ignoreCase = true)) {
            Utility.showToast(fragment.cameraActivity, error)
        }
    }

    override fun onSuccess(response: String) {
        Utility.printResponseLog(response)
        try {
            val json = JSONObject(response)
            val dataObj = json.getJSONObject("data")
            val questionModel: QuestionModel =
                Gson().fromJson(dataObj.toString(), QuestionModel::class.java)
            fragment.addUpdateQuestion(questionModel)
            if (fragment.isLoopQuestion) {
                // In loop mode the edited question also becomes the selected one.
                fragment.selectedQuestion = questionModel
                val arrSize: Int = QuestionViewModel.getInstance().loopQuestionsArr.size
                // Every matching index is replaced, not just the first; if no id matches, the list
                // is left as it is, so an edit never grows it.
                for (i in 0 until arrSize) {
                    if (QuestionViewModel.getInstance().loopQuestionsArr[i].questionId
                            .equals(questionModel.questionId, ignoreCase = true)
                    ) {
                        QuestionViewModel.getInstance().loopQuestionsArr[i] = questionModel
                    }
                }
            }
            fragment.refreshQuestionList()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
