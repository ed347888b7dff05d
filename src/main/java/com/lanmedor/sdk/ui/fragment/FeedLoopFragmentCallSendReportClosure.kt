/*
 * Reacts to the outcome of the feed-loop report request.
 */
package com.lanmedor.sdk.ui.fragment

import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener

/** Result of [FeedLoopFragment]'s "report" POST: log the report and show the reported dialog, or resume playback. */
class FeedLoopFragmentCallSendReportClosure(private val fragment: FeedLoopFragment) : ResponseListener {
    override fun onSuccess(response: String) {
        // A detached fragment gets neither the event log nor the dialog.
        if (fragment.activity == null) return
        val map = HashMap<String?, Any?>()
        map["user_id"] = Utility.getLoggedInUserId(fragment.activity)
        map["event_record_screen"] = "feed_loop"
        map["event_target_screen"] = "none"
        // The event records the logged-in user and the feed_loop screen before the reported dialog
        // opens.
        GenuInApplication.getInstance().sendEventLogs("Report Issue With Video", map)
        fragment.showReportedDialog()
    }

    override fun onFailure(error: String) {
        // On failure no message is shown; the current video simply plays again.
        fragment.playCurrentVideo()
    }
}
