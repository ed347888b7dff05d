/*
 * Reads the unread count from a notification_count response, hands it to the embed fragment, then
 * updates the badge while the fragment still has a view.
 */
package com.lanmedor.sdk.ui.fragment

import android.view.View
import com.lanmedor.sdk.core.interfaces.ResponseListener
import org.json.JSONObject

/** GET "notification_count" of [FeedEmbedFragment]: keeps the unread count and shows it on the badge. */
class NotificationCountListener(private val fragment: FeedEmbedFragment) : ResponseListener {
    override fun onSuccess(response: String) {
        try {
            val json = JSONObject(response)
            // Takes data.count when data is an object, else data itself as a number; a missing
            // value gives 0.
            val count = json.optJSONObject("data")?.optLong("count", 0L) ?: json.optLong("data", 0L)
            fragment.setNotificationCount(count)
            // The count is stored first, so it is kept even when the view is gone.
            if (fragment.view == null) return
            // For example, 150 shows as "99+".
            fragment.binding.tvNotificationCount.text = if (count > 99) "99+" else count.toString()
            fragment.binding.llNotificationCount.visibility = if (count > 0) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(error: String) {
    }
}
