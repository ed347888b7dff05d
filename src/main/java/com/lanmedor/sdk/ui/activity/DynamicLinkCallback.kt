/*
 * Resolves a short link through the server and either feeds the full link back into
 * DeepLinkActivity.handleDeepLink or ends the activity when there is nothing to follow.
 */
package com.lanmedor.sdk.ui.activity

import android.net.Uri
import android.text.TextUtils
import com.lanmedor.sdk.core.interfaces.ResponseListener
import org.json.JSONObject

/** GO_GET_DATA "links/<id>": resolves a short link to its full deep link and routes that. */
class DynamicLinkCallback(private val activity: DeepLinkActivity) : ResponseListener {
    override fun onSuccess(response: String) {
        val link = try {
            JSONObject(response).optJSONObject("data")?.optString("deep_link", "") ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        // A malformed body, a missing "data" or "deep_link", or an empty string all arrive here as
        // "" and finish the activity.
        if (TextUtils.isEmpty(link)) {
            activity.finish()
        } else {
            activity.handleDeepLink(Uri.parse(link))
        }
    }

    override fun onFailure(error: String) {
        activity.finish()
    }
}
