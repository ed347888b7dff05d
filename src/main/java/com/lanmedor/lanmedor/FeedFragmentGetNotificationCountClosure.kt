/*
 * Parses the unread notification count, stores it on the fragment and updates the badge text and
 * visibility.
 */
package com.lanmedor.lanmedor

import android.view.View
import com.lanmedor.sdk.core.interfaces.ResponseListener
import org.json.JSONObject

/** GET "notification_count": keeps the unread count on the fragment and shows it on the top-bar badge. */
class FeedFragmentGetNotificationCountClosure(private val fragment: FeedFragment) : ResponseListener {
    override fun onSuccess(response: String) {
        try {
            val json = JSONObject(response)
            val data = json.optJSONObject("data")
            // Accepts either {"data":{"count":n}} or {"data":n}. A missing value gives 0.
            val count = data?.optLong("count", 0L) ?: json.optLong("data", 0L)
            fragment.notificationCount = count
            fragment.notificationCountText?.let {
                // A count of 150 shows "99+"; a count of 0 hides the badge.
                it.text = if (count > 99) "99+" else count.toString()
                it.visibility = if (count > 0) View.VISIBLE else View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On failure the previous count and badge stay as they were.
     */
    override fun onFailure(error: String) {
    }
}
