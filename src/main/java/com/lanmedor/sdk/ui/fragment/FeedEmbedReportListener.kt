/*
 * Handles the result of a video report request. On success it logs a "Report Issue With Video"
 * event with the elapsed time and user, device and screen details, then shows the reported dialog.
 * On failure it resumes the current video.
 */
package com.lanmedor.sdk.ui.fragment

import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.core.interfaces.ResponseListener

internal class FeedEmbedReportListener(private val fragment: FeedEmbedFragment, private val startTime: Long) :
    ResponseListener {
    override fun onSuccess(response: String) {
        if (fragment.activity == null) return
        val currentTimeMillis = System.currentTimeMillis()

        val hashMapEventLog = object : HashMap<String, Any?>() {
            init {
                // exe_time is the current time minus startTime; for example, 1350 − 1000 gives 350
                // ms.
                put("exe_time", currentTimeMillis - startTime)
                put("user_id", fragment.loggedInUserId)
                put("device_id", fragment.deviceId)
                put("event_record_screen", fragment.eventRecordScreen)
                put("event_target_screen", "none")
            }
        }
        GenuInApplication.getInstance().sendEventLogs("Report Issue With Video", hashMapEventLog)
        fragment.showReportedDialog()
    }

    override fun onFailure(error: String) {
        fragment.playCurrentVideo()
    }
}
