/*
 * Turns the meta-data response for a brand deep link into the shared Constants fields and then
 * routes on. A missing brand, a parse error or a failed request closes DeepLinkActivity instead.
 */
package com.lanmedor.sdk.ui.activity

import com.lanmedor.sdk.common.Constants
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.NotificationType
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.BrandModel
import com.google.gson.Gson
import org.json.JSONObject

/**
 * "deep_link/meta_data" of a brand (BCC_TO_CB_ADDED notification): keeps the brand and the video
 * and routes to the brand's profile (BRAND_DETAIL) through DeepLinkActivity.redirectIfLoggedIn.
 */
class BrandMetaCallback(
    private val activity: DeepLinkActivity,
    private val videoId: String?
) : ResponseListener {
    override fun onSuccess(response: String) {
        try {
            val data = JSONObject(response).getJSONObject("data")
            // A response without a brand has nothing to open, so the activity closes without
            // touching Constants.
            if (!data.has("brand")) {
                activity.finish()
                return
            }
            Constants.DEEP_LINK_BRAND_OBJ = Gson().fromJson(data.getJSONObject("brand").toString(), BrandModel::class.java)
            // A null videoId is stored as an empty string.
            Constants.DEEP_LINK_VIDEO_ID = videoId ?: ""
            Constants.DEEP_LINK_TYPE = NotificationType.BRAND_DETAIL.value
            Constants.IS_DEEP_LINK_CALLED = true
        } catch (e: Exception) {
            e.printStackTrace()
            activity.finish()
            return
        }
        // Called outside the try, so it runs only after every field was set, and its own
        // exceptions are not caught here.
        activity.redirectIfLoggedIn()
    }

    override fun onFailure(error: String) {
        try {
            // A non-JSON error body is only logged; finish below runs in both cases.
            Utility.showToast(activity, JSONObject(error).optString("message", ""))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        activity.finish()
    }
}
