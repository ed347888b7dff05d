/*
 * Uploads one image file as background work in two network steps. First it asks the API for an
 * upload URL under a storage path chosen by the "from" input. Then it splits that URL into base
 * and path and sends the file there. doWork reads the inputs and calls prepareDpFile, which sets
 * the lateinit file fields that uploadDp reads, so it must run first. The outcome is posted as an
 * EventBus event whose type follows "from". A matching CancelDpEvent can cancel the second
 * request, which is held in apiService.
 */
package com.lanmedor.sdk.data.remote.service

import android.content.Context
import android.text.TextUtils
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.LinkOutImageUploadEvent
import com.lanmedor.sdk.core.enums.TranscriptionUploadEvent
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.eventbus.CancelDpEvent
import com.lanmedor.sdk.data.eventbus.CommunityDpUploadEvent
import com.lanmedor.sdk.data.eventbus.DpChangeEvent
import com.lanmedor.sdk.data.model.GroupModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import java.net.URL

/**
 * This class upload Dp Image to server
 */
class UploadWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {
    /**
     * Holds the second request, the file send, once the upload URL has arrived.
     */
    private var apiService: BaseAPIService? = null
    /**
     * File name used in the storage path and in the posted events. prepareDpFile sets it and
     * prefixes the stored user id when the name starts with an underscore.
     */
    lateinit var dpFileName: String
    /**
     * Local path from the DP_PATH input. A missing key becomes the text "null" through toString,
     * not an empty string.
     */
    lateinit var dpFile: String
    var chatId: String = ""   // set only for "dp"; the other uploads report an empty chatId
    /**
     * File whose request body is sent by the second call. It is set only when dpFile is not empty.
     */
    lateinit var dpDataFile: java.io.File
    /**
     * Upload kind that picks the storage path, the endpoint and the event type: "dp",
     * "transcription_preview", "link_out", "community_banner", "community_dp", or anything else.
     */
    lateinit var from: String
    /**
     * Group parsed from the "change_dp" JSON input. It is set only for "dp" and is passed on in
     * the DpChangeEvent.
     */
    lateinit var groupModel: GroupModel

    /**
     * Result.failure comes only from a throwable raised inside the try. uploadDp catches its own
     * exceptions, and the upload's own outcome is reported through the events posted in its
     * callbacks.
     */
    override fun doWork(): Result {
        /**
         * Read the input data passed to this worker
         */
        dpFile = inputData.getString("DP_PATH").toString()
        from = inputData.getString("from").toString()
        inputData.getString("whichSession")

        // Only the "dp" kind carries a chat id and a group. This match ignores case, while the
        // path switch in uploadDp compares exactly.
        if (from.equals("dp", ignoreCase = true)) {
            chatId = inputData.getString("chatId").toString()
            val groupStr = inputData.getString("change_dp").toString()
            groupModel = Gson().fromJson(groupStr, GroupModel::class.java)
        }
        return try {
            // Registered before any request so that onCancelWorker can receive CancelDpEvent
            // during the upload. The response callbacks below each unregister it.
            EventBus.getDefault().register(this)
            prepareDpFile()
            uploadDp()
            // chatId stays empty for every kind other than "dp", so the output then carries an
            // empty chatId.
            val outputData = chatId.createChatIdData()
            Utility.showLog("TAG", "worker success")

            // Indicate whether the work finished successfully with the Result
            Result.success(outputData)
        } catch (throwable: Throwable) {
            // If there were errors, return FAILURE
            Result.failure()
        }
    }

    /**
     * Cancels only when the event's chat id equals chatId. For kinds other than "dp", chatId is
     * "", so an event with an empty chat id matches them. apiService is null until the upload URL
     * arrives, so an earlier cancel only unregisters the worker.
     */
    @Subscribe
    fun onCancelWorker(
        cancelDpEvent: CancelDpEvent?,
    ) {
        if (cancelDpEvent != null) {
            if (cancelDpEvent.getChatId() == chatId) {
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                apiService?.cancelCall()
            }
        }
    }

    override fun onStopped() {
        Utility.showLog("TAG", "Worker Stopped")
        super.onStopped()
    }


    // Requests an upload URL for the file, then uploads the file to it
    private fun uploadDp() {
        // Step one posts contentType and path to a create_upload_url endpoint. Its success
        // callback starts step two, which sends dpDataFile to the returned URL. Exceptions raised
        // while building step one, such as reading an unset dpFileName, end in the final catch
        // with only a stack trace.
        try {
            val params = JSONObject()
            // The content type is image/png for every kind, transcription previews included.
            params.put("contentType", "image/png")
            // Default endpoint for every kind except "transcription_preview", which switches it
            // just below.
            var url = "users/video/upload/create_upload_url"
            // Example: from "community_dp" with dpFileName "a.png" gives path
            // "uploads/profile_images/community/a.png". "dp" and any unmatched value fall to the
            // profile_images/rt path.
            val path: String = when (from) {
                "transcription_preview" -> {
                    url = "users/preview/upload/create_upload_url"
                    "uploads/rt/video/preview/$dpFileName"
                }

                "link_out" -> "uploads/linkouts/$dpFileName"
                "community_banner" -> "uploads/community/banner/$dpFileName"
                "community_dp" -> "uploads/profile_images/community/$dpFileName"
                else -> "uploads/profile_images/rt/$dpFileName"
            }
            params.put("path", path)
            // The listener below handles the create-upload-url response. Its success branch starts
            // step two, and its failure branch posts a failed event.
            BaseAPIService(
                applicationContext,
                url,
                Utility.getRequestBody(params.toString()),
                true,
                object : ResponseListener {
                    override fun onSuccess(response: String) {
                        try {
                            val jsonObject = JSONObject(response)
                            // getJSONObject throws when "data" is missing. That lands in the catch
                            // below, which unregisters the worker and posts no event.
                            val dataObject = jsonObject.getJSONObject("data")
                            val uploadURL = dataObject.optString("uploadURL", "")
                            // An empty or missing uploadURL skips step two. The else branch below
                            // then only unregisters the worker.
                            if (!TextUtils.isEmpty(uploadURL)) {
                                // Index 0 is the scheme plus authority and index 1 is the rest of
                                // the URL. Both are empty strings if parsing fails.
                                val urlParts: Array<String> = getBaseURLAndPath(uploadURL)
                                val baseURL = urlParts[0]
                                val path = urlParts[1]

                                // For "dp", the conversation's picture is set to the local path in
                                // the database before the file is sent. This happens only when the
                                // helper is not null.
                                if (from == "dp" && Utility.getDBHelper() != null) {
                                    Utility.getDBHelper().updateDpInConversation(chatId, dpFile)
                                }
                                // Step two targets the returned host and path with the file's
                                // request body. It is stored in apiService so that onCancelWorker
                                // can cancel it.
                                apiService = BaseAPIService(
                                    applicationContext, baseURL, path,
                                    Utility.getDPRequestBody(dpDataFile),
                                    object : ResponseListener {
                                        override fun onSuccess(response: String) {
                                            // Unregistering first means a later CancelDpEvent no
                                            // longer reaches this worker.
                                            if (EventBus.getDefault().isRegistered(this@UploadWorker)) {
                                                EventBus.getDefault().unregister(this@UploadWorker)
                                            }
                                            // The success event type follows the kind. "dp" and
                                            // the community kinds ignore case, while "link_out"
                                            // and "transcription_preview" must match exactly. Any
                                            // other kind posts nothing.
                                            if (from.equals("dp", ignoreCase = true)) {
                                                val dpChangeEvent = DpChangeEvent()
                                                dpChangeEvent.setChatId(chatId)
                                                dpChangeEvent.setRemove(false)
                                                // groupModel is set only on the "dp" path in doWork,
                                                // so this is the only branch that reads it.
                                                dpChangeEvent.setGroupModel(groupModel)
                                                dpChangeEvent.setDpName(dpFileName)
                                                dpChangeEvent.setDpFile(dpFile)
                                                EventBus.getDefault().post(dpChangeEvent)
                                            } else if (from.equals(
                                                    "community_dp",
                                                    ignoreCase = true
                                                ) || from.equals(
                                                    "community_banner",
                                                    ignoreCase = true
                                                )
                                            ) {
                                                val communityDpUploadEvent =
                                                    CommunityDpUploadEvent()
                                                communityDpUploadEvent.setDpFileName(dpFileName)
                                                communityDpUploadEvent.setUploadSuccess(true)
                                                // One event type serves both community kinds, and
                                                // the banner flag tells them apart.
                                                communityDpUploadEvent.setBanner(
                                                    from == "community_banner"
                                                )
                                                EventBus.getDefault().post(communityDpUploadEvent)
                                            } else if (from == "link_out") {
                                                val linkOutImageUploadEvent =
                                                    LinkOutImageUploadEvent()
                                                // The row id is always sent empty.
                                                linkOutImageUploadEvent.setLinkRowId("")
                                                linkOutImageUploadEvent.setSuccess(true)
                                                linkOutImageUploadEvent.setPreviewFile(dpFile)
                                                linkOutImageUploadEvent.setUploadedFileName(
                                                    dpFileName
                                                )
                                                EventBus.getDefault()
                                                    .post(linkOutImageUploadEvent)
                                            } else if (from == "transcription_preview") {
                                                val transcriptionUploadEvent =
                                                    TranscriptionUploadEvent()
                                                // Same string as the storage path built for this
                                                // kind in step one, so receivers get the uploaded
                                                // object's path.
                                                transcriptionUploadEvent.fileName = "uploads/rt/video/preview/$dpFileName"
                                                EventBus.getDefault()
                                                    .post(transcriptionUploadEvent)
                                            }
                                        }

                                        // Step two failed: a failed event is posted for the
                                        // community, link_out and transcription kinds, while "dp"
                                        // posts nothing.
                                        override fun onFailure(error: String) {
                                            if (EventBus.getDefault().isRegistered(this@UploadWorker)) {
                                                EventBus.getDefault().unregister(this@UploadWorker)
                                            }
                                            if (from.equals(
                                                    "community_dp",
                                                    ignoreCase = true
                                                ) || from.equals(
                                                    "community_banner",
                                                    ignoreCase = true
                                                )
                                            ) {
                                                val communityDpUploadEvent =
                                                    CommunityDpUploadEvent()
                                                // On failure the event carries an empty file name
                                                // and a false success flag.
                                                communityDpUploadEvent.setDpFileName("")
                                                communityDpUploadEvent.setUploadSuccess(false)
                                                communityDpUploadEvent.setBanner(
                                                    from == "community_banner"
                                                )
                                                EventBus.getDefault().post(communityDpUploadEvent)
                                            } else if (from == "link_out") {
                                                val linkOutImageUploadEvent =
                                                    LinkOutImageUploadEvent()
                                                linkOutImageUploadEvent.setLinkRowId("")
                                                linkOutImageUploadEvent.setSuccess(false)
                                                linkOutImageUploadEvent.setPreviewFile(dpFile)
                                                EventBus.getDefault()
                                                    .post(linkOutImageUploadEvent)
                                            } else if (from == "transcription_preview") {
                                                val transcriptionUploadEvent =
                                                    TranscriptionUploadEvent()
                                                // Posted without setting fileName, unlike the
                                                // success event.
                                                EventBus.getDefault()
                                                    .post(transcriptionUploadEvent)
                                            }
                                        }
                                    }, UploadWorkerStartDpUploadClosure2()
                                )
                            } else if (EventBus.getDefault().isRegistered(this@UploadWorker)) {
                                EventBus.getDefault().unregister(this@UploadWorker)
                            }
                        } catch (e: Exception) {
                            // A parse error in the step-one response also ends the registration
                            // without posting any event.
                            if (EventBus.getDefault().isRegistered(this@UploadWorker)) {
                                EventBus.getDefault().unregister(this@UploadWorker)
                            }
                            e.printStackTrace()
                        }
                    }

                    // Step one failed: the same events as a step-two failure are posted, except
                    // that the community kinds here must match case exactly.
                    override fun onFailure(error: String) {
                        if (EventBus.getDefault().isRegistered(this@UploadWorker)) {
                            EventBus.getDefault().unregister(this@UploadWorker)
                        }
                        if (from == "community_dp" || from == "community_banner") {
                            val communityDpUploadEvent = CommunityDpUploadEvent()
                            communityDpUploadEvent.setUploadSuccess(false)
                            communityDpUploadEvent.setDpFileName("")
                            communityDpUploadEvent.setBanner(from == "community_banner")
                            EventBus.getDefault().post(communityDpUploadEvent)
                        } else if (from == "link_out") {
                            val linkOutImageUploadEvent = LinkOutImageUploadEvent()
                            linkOutImageUploadEvent.setLinkRowId("")
                            linkOutImageUploadEvent.setSuccess(false)
                            linkOutImageUploadEvent.setPreviewFile(dpFile)
                            EventBus.getDefault().post(linkOutImageUploadEvent)
                        } else if (from == "transcription_preview") {
                            val transcriptionUploadEvent = TranscriptionUploadEvent()
                            EventBus.getDefault().post(transcriptionUploadEvent)
                        }
                    }
                }, "POST", false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Example: dpFile "/files/_123.png" gives the name "_123.png", which becomes the "genu_user"
     * preference value followed by "_123.png". An empty dpFile leaves dpDataFile and dpFileName
     * unset.
     */
    private fun prepareDpFile() {
        if (!TextUtils.isEmpty(dpFile)) {
            dpDataFile = java.io.File(dpFile)
            dpFileName = dpDataFile.name
            if (dpFileName.startsWith("_")) {
                val userId =
                    SharedPrefUtils.getStringPreference(applicationContext, "genu_user")
                dpFileName = userId + dpFileName
            }
        }
    }

    companion object {

        /**
         * Returns a Data with the key "chatId" holding the receiver. An empty receiver gives "",
         * so both branches yield the same value for it.
         */
        fun String.createChatIdData(): Data {
            return if (!TextUtils.isEmpty(this)) {
                Data.Builder()
                    .putString("chatId", this)
                    .build()
            } else {
                Data.Builder()
                    .putString("chatId", "")
                    .build()
            }
        }

        private fun getBaseURLAndPath(uploadURL: String): Array<String> {
            return try {
                // Parse the URL using the URL class
                val url = URL(uploadURL)
                // Extract the base URL (protocol + domain)

                val protocol = url.protocol // e.g., "https"
                val host = url.authority   // the host, with its port if the URL names one
                val baseURL = "$protocol://$host"

                // Extract the path (everything after the base URL)
                val path =
                    uploadURL.substring(baseURL.length)

                arrayOf(baseURL, path)
            } catch (e: Exception) {
                // Handle invalid URL
                e.printStackTrace()
                arrayOf("", "")
            }
        }
    }
}
