/*
 * Handles the share-URL API response: on success it stores the returned share URL on the share
 * activity and runs the action that matches its share type. On failure it shows a generic error
 * toast.
 */
package com.lanmedor.sdk.ui.activity

import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import org.json.JSONObject

class TranscriptionShareActivityCallApiForShareUrlClosure(private val shareActivity: TranscriptionShareActivity) : ResponseListener {
    override fun onSuccess(response: String) {
        try {
            // The dialog is dismissed before any parsing, so it closes even when the JSON below
            // throws.
            BaseAPIService.dismissProgressDialog()
            val jsonDataObj = JSONObject(response).getJSONObject("data")
            // optString yields an empty string when share_url is absent, so the share action below
            // still runs.
            shareActivity.shareUrl = jsonDataObj.optString("share_url")
            shareActivity.appendTrackingParams()
            // Any other share type leaves the URL stored and takes no action.
            when (shareActivity.shareType) {
                SnapshotShareType.SHARE_TO -> shareActivity.shareLink()
                SnapshotShareType.COPY -> shareActivity.copyLinkToClipboard()
                SnapshotShareType.MESSAGE -> shareActivity.messageLink()
                else -> {}
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(error: String) {
        BaseAPIService.dismissProgressDialog()
        Utility.showToast(shareActivity, shareActivity.getString(R.string.generic_error_msg))
    }
}
