/*
 * Parses the transcription API response into a list of word models and hands it to the share
 * activity. The activity then sets its initial position and its adapter, in that order. On failure
 * it shows an error toast and calls backManage.
 */
package com.lanmedor.sdk.ui.activity

import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.TranscriptionWordModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class TranscriptionShareActivityFetchTranscriptionDataClosure(private val transcriptionActivity: TranscriptionShareActivity) : ResponseListener {
    override fun onSuccess(response: String) {
        try {
            val jsonDataArray = JSONObject(response).getJSONArray("data")
            // The TypeToken keeps the ArrayList element type at runtime, so Gson builds
            // TranscriptionWordModel items rather than generic maps.
            val listType = object : TypeToken<ArrayList<TranscriptionWordModel>>() {}.type
            val transcriptionData = Gson().fromJson<ArrayList<TranscriptionWordModel>>(jsonDataArray.toString(), listType)
            // These three calls run in this order on every successful parse. A parse failure skips
            // all of them and only prints the exception.
            transcriptionActivity.setData(transcriptionData)
            transcriptionActivity.setInitialPositionBasedOnEntryTime()
            transcriptionActivity.setAdapter()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(error: String) {
        Utility.showToast(transcriptionActivity, transcriptionActivity.getString(R.string.generic_error_msg))
        transcriptionActivity.backManage()
    }
}
