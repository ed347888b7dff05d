/*
 * Logs a "Report Issue With Video" analytics event and shows the fragment's reported dialog when a
 * report request succeeds; on failure nothing is logged and the current video plays again.
 */
package com.lanmedor.sdk.ui.fragment

import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.core.interfaces.ResponseListener

public class FeedProfileFragmentSendReportClosure(
    val fragment: FeedProfileFragment,
    val startTimeMillis: Long
) : ResponseListener {
    public override fun onSuccess(response: String) {
        // With no activity the fragment is detached, so the success path stops here without
        // logging or showing the dialog.
        if (fragment.activity == null) return
        val currentTimeMillis = System.currentTimeMillis()
        val map = object : HashMap<String, Any?>() {
            init {
                // Elapsed milliseconds since the caller's startTimeMillis: started at 1000 and
                // answered at 1450 gives 450.
                this.put("exe_time", currentTimeMillis - startTimeMillis)
                this.put("user_id", fragment.getLoggedInUserId())
                this.put("device_id", fragment.deviceId)
                this.put("event_record_screen", fragment.getProfileSourceType())
                this.put("event_target_screen", "none")
            }
        }
        GenuInApplication.getInstance().sendEventLogs("Report Issue With Video", map)
        fragment.showReportedDialog()
    }

    public override fun onFailure(error: String) {
        fragment.playCurrentVideo()
    }
}
