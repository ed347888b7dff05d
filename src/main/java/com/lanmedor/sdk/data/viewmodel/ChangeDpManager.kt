/*
 * Sends profile-image changes for communities and conversations to the server as PATCH requests,
 * and queues image uploads as background work. A lazily created shared instance keeps one
 * WorkManager reference. The upload methods set it from the context they are given, and the
 * conversation-removal path reuses it, or creates it, to cancel queued work. Request bodies are
 * JSON in which an empty file name becomes JSON null. Uploads run UploadWorker with input naming
 * the source, the session kind and the file path, and each upload is tagged with its file name.
 */
package com.lanmedor.sdk.data.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.eventbus.CancelDpEvent
import com.lanmedor.sdk.data.eventbus.DpChangeEvent
import com.lanmedor.sdk.data.remote.service.UploadWorker
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class ChangeDpManager {
    /**
     * Null until an upload method or the removal branch sets it. Each upload method replaces it
     * with the WorkManager for the context it receives.
     */
    private var workManager: WorkManager? = null
    companion object {
        private lateinit var mInstance: ChangeDpManager
        @JvmStatic
        val instance: ChangeDpManager
            get() {
                // The instance is created on first access only, and later calls return the same
                // object.
                if (!::mInstance.isInitialized) {
                    mInstance = ChangeDpManager()
                }
                return mInstance
            }

        // Java-style accessor that Kotlin callers use (the property's getter holds the JVM name)
        @JvmName("instanceOf") @JvmStatic fun getInstance(): ChangeDpManager = instance
    }

    /*
     * API call will update community profile
     */
    fun callUpdateCommunityDpApi(context: Context?, communityId: String?, fileName: String?,isBanner: Boolean, onResponse: ResponseListener) {
        // Any exception while building the body or starting the request is printed and swallowed,
        // so onResponse then gets no callback.
        try {
            val jsonObject = JSONObject()
            jsonObject.put("community_id", communityId)
            // isBanner picks the JSON key, "banner" or "dp". A null or empty fileName sends JSON
            // null; for example, fileName "" with isBanner false gives {"community_id": id, "dp":
            // null}.
            if(isBanner){
                if (TextUtils.isEmpty(fileName)) {
                    jsonObject.put("banner", JSONObject.NULL)
                } else {
                    jsonObject.put("banner", fileName)
                }
            }else{
                if (TextUtils.isEmpty(fileName)) {
                    jsonObject.put("dp", JSONObject.NULL)
                } else {
                    jsonObject.put("dp", fileName)
                }
            }
            // The endpoint is "community" with the PATCH method, and both outcomes are passed
            // unchanged to the caller's listener.
            BaseAPIService(context, "community", Utility.getRequestBody(jsonObject.toString()), true, object : ResponseListener {
                override fun onSuccess(response: String) {
                    onResponse.onSuccess(response)
                }

                override fun onFailure(error: String) {
                    onResponse.onFailure(error)
                }
            }, "PATCH", false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
     * API call will change the conversation profile, or clear it when removal is requested
     */
    fun callUpdateDPAPI(context: Context?, dpChangeEvent: DpChangeEvent) {
        try {
            val jsonObj = JSONObject()
            if (dpChangeEvent.isRemove) {
                val chatId = dpChangeEvent.chatId
                if (chatId != null) {
                    // The stored WorkManager is reused if present. If it is absent and context is
                    // null, the cancel step is skipped, but the image is still cleared on the
                    // server.
                    if (workManager == null && context != null) {
                        workManager = WorkManager.getInstance(context)
                    }
                    if (workManager != null) {
                        val cancelDpEvent = CancelDpEvent()
                        cancelDpEvent.chatId = chatId
                        // Posts CancelDpEvent on the default EventBus first, then cancels any work
                        // tagged with the chat id.
                        EventBus.getDefault().post(cancelDpEvent)
                        workManager?.cancelAllWorkByTag(chatId)
                    }
                }
                jsonObj.put("dp", JSONObject.NULL) //Adding null here, so it can remove existing profile image from server
            } else {
                jsonObj.put("dp", dpChangeEvent.dpName)
            }
            // The chat id is appended to the endpoint path, and the callbacks ignore both success
            // and failure.
            BaseAPIService(context, "update_conversation/" + dpChangeEvent.chatId, Utility.getRequestBody(jsonObj.toString()), true, object : ResponseListener {
                override fun onSuccess(response: String) {
                }

                override fun onFailure(error: String) {
                }
            }, "PATCH", false)
        } catch (e: Exception) {
            // Unlike the community call, exceptions here go through Utility.showLogException.
            Utility.showLogException(e)
        }
    }

    fun updateLinkOutImage(context: Context, fileName: String) {
        workManager = WorkManager.getInstance(context)
        // "from" marks where the upload came from, and "DP_PATH" carries the file name. Tagging
        // with fileName lets the work be cancelled by that name.
        val compressWorkerBuilder = OneTimeWorkRequest.Builder(UploadWorker::class.java)
        val data = Data.Builder()
        data.putString("from", "link_out")
        data.putString("whichSession", "session_image")
        data.putString("DP_PATH", fileName)
        val inputData = data.build()
        val compressWork = compressWorkerBuilder.setInputData(inputData).addTag(fileName).build()
        workManager?.enqueue(compressWork)
    }

    /**
     * Same as updateLinkOutImage except that "from" is "transcription_preview".
     */
    fun updateTranscriptionPreviewImage(context: Context, fileName: String) {
        workManager = WorkManager.getInstance(context)
        val compressWorkerBuilder = OneTimeWorkRequest.Builder(UploadWorker::class.java)
        val data = Data.Builder()
        data.putString("from", "transcription_preview")
        data.putString("whichSession", "session_image")
        data.putString("DP_PATH", fileName)
        val inputData = data.build()
        val compressWork = compressWorkerBuilder.setInputData(inputData).addTag(fileName).build()
        workManager?.enqueue(compressWork)
    }

    fun uploadCommunityDp(context: Context?, fileName: String,isBanner: Boolean) {
        workManager = WorkManager.getInstance(context!!)
        val compressWorkerBuilder = OneTimeWorkRequest.Builder(UploadWorker::class.java)
        val data = Data.Builder()
        // isBanner selects "community_banner" or "community_dp" as the source. The rest of the
        // request matches the other upload methods.
        if(isBanner){
            data.putString("from", "community_banner")
        }else{
            data.putString("from", "community_dp")
        }
        data.putString("whichSession", "session_image")
        data.putString("DP_PATH", fileName)
        val inputData = data.build()
        val compressWork = compressWorkerBuilder.setInputData(inputData).addTag(fileName).build()
        workManager?.enqueue(compressWork)
    }
}
