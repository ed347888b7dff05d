/*
 * On success it logs a "Report Issue With Video" event and shows the reported dialog. On failure
 * it only resumes the paused video.
 */
package com.lanmedor.lanmedor

import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener

/** Result of FeedFragment's "report" POST: logs the report and shows the reported dialog, or resumes playback. */
class FeedFragmentCallSendReportClosure(private val fragment: FeedFragment) : ResponseListener {
    override fun onSuccess(response: String) {
        // A detached fragment gets neither the event nor the dialog.
        val activity = fragment.activity ?: return
        val map = HashMap<String?, Any?>()
        // The elapsed time runs from when the report was started: a reportStartTime of 1000 and a
        // current time of 1450 gives 450 ms.
        map["exe_time"] = System.currentTimeMillis() - fragment.reportStartTime
        map["user_id"] = Utility.getLoggedInUserId(activity)
        map["device_id"] = Utility.getDeviceId(activity)
        map["event_record_screen"] = "feed"
        map["event_target_screen"] = "none"
        GenuInApplication.getInstance().sendEventLogs("Report Issue With Video", map)
        fragment.showPostReportedDialog()
    }

    override fun onFailure(error: String) {
        fragment.playCurrentVideo()
    }
}
