/*
 * Handles the share-link response for the item shown in the feed pager. Sharing goes ahead only
 * when the JSON data holds a non-empty share_url, a database helper exists, and the pager index is
 * inside profileFeeds. In that case the URL, the item's feed id, a source label and the fragment's
 * profile source type are passed to Utility.shareVideoLink. Failures do nothing.
 */
package com.lanmedor.sdk.ui.fragment

import android.text.TextUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.interfaces.ResponseListener
import org.json.JSONException
import org.json.JSONObject

class FeedProfileFragmentCallGenerateShareURLClosure(private val fragment: FeedProfileFragment) :
    ResponseListener {
        override fun onSuccess(response: String) {
            try {
                val obj = JSONObject(response)
                val data = obj.getJSONObject("data")
                if (data.has("share_url")) {
                    if (Utility.getDBHelper() != null) {
                        // Guards against the pager index pointing past the end of profileFeeds.
                        if (fragment.profileFeeds.size > fragment.feedViewPager.currentItem) {
                            val shareUrl = data.optString("share_url")
                            if (!TextUtils.isEmpty(shareUrl)) {
                                // Loop and clickable-post items are both labelled "loop"; any
                                // other type keeps an empty source.
                                var source = ""
                                if (fragment.profileFeeds[fragment.feedViewPager.currentItem].type == ExploreVideoType.LOOP) {
                                    source = "loop"
                                } else if (fragment.profileFeeds[fragment.feedViewPager.currentItem].type == ExploreVideoType.CLICKABLE_POST) {
                                    source = "loop"
                                }
                                Utility.shareVideoLink(
                                    fragment.context,
                                    shareUrl,
                                    fragment.profileFeeds[fragment.feedViewPager.currentItem].getFeedId(),
                                    source,
                                    fragment.getProfileSourceType()
                                )
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                // Only JSON errors are caught here.
                e.printStackTrace()
            }
        }

        override fun onFailure(error: String) {
        }
}
