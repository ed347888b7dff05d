/*
 * Handles the server reply to adding a question on a CameraNewFragment. On success the "data"
 * object of the JSON reply is parsed by Gson into a QuestionModel. It is passed to the fragment,
 * put at the front of the shared loop list in loop mode, selected if requested, and then the list
 * is redrawn. On failure the custom question layout is shown in place of the list.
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

class CameraNewFragmentCallAddAPIClosure2(private val fragment: CameraNewFragment) : ResponseListener {
    override fun onFailure(error: String) {
        fragment.customQuestionLayout?.visibility = View.VISIBLE
        fragment.questionListLayout?.visibility = View.GONE

        // A "404" error, compared without case, only swaps the layouts; any other message is also
        // shown as a toast.
        if (!error.equals("404", ignoreCase = true)) {
            Utility.showToast(fragment.cameraActivity, error)
        }
    }

    override fun onSuccess(response: String) {
        Utility.printResponseLog(response)
        try {
            val json = JSONObject(response)
            // getJSONObject throws JSONException when "data" is missing or not an object, which
            // skips every fragment update below.
            val dataObj = json.getJSONObject("data")
            val questionModel: QuestionModel =
                Gson().fromJson(dataObj.toString(), QuestionModel::class.java)
            fragment.addUpdateQuestion(questionModel)
            if (fragment.isLoopQuestion) {
                fragment.selectedQuestion = questionModel
                // Inserted at index 0, so the newest added question comes first in the loop list
                // held by the QuestionViewModel singleton.
                QuestionViewModel.getInstance().loopQuestionsArr.add(0, questionModel)
            }
            if (fragment.selectAfterAdd) {
                fragment.selectedQuestionView?.visibility = View.VISIBLE
                fragment.selectedQuestion = questionModel
                fragment.showSelectedQuestion()
                // The flag is cleared so only this one add selects its result; later adds leave
                // the selection alone unless the fragment sets the flag again.
                fragment.selectAfterAdd = false
            }
            fragment.refreshQuestionList()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
