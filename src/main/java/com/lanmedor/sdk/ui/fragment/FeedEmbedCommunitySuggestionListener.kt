/*
 * Receives community suggestions for the embed feed. It shows or hides the suggestion pager at the
 * current pager position depending on whether any communities came back.
 */
package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.customscrollview.DSVScrollConfig
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.viewmodel.ContentSuggestionResponseListener

internal class FeedEmbedCommunitySuggestionListener(private val fragment: FeedEmbedFragment) :
    ContentSuggestionResponseListener {
    override fun onFetchLoopsComplete(list: List<LoopsModel>, isEndOfLoops: Boolean) {
        // Loop suggestions are not used here.
    }

    override fun onFetchCommunitiesComplete(list: ArrayList<CommunityModel>) {
        // Nothing happens until feedAdapter exists, so suggestions that arrive before it is set
        // are dropped.
        if (fragment.feedAdapter != null) {
            fragment.feedAdapter!!.suggestedCommunities = list
            if (!list.isEmpty()) {
                fragment.switchCommunitySuggestionPager(true, fragment.feedViewPager.currentItem)
                // A non-empty list also re-enables vertical scrolling on the pager and sets
                // isVerticalScrollEnabled. The empty branch leaves both unchanged.
                fragment.feedViewPager.scrollConfig = DSVScrollConfig.ENABLED
                fragment.isVerticalScrollEnabled = true
            } else {
                fragment.switchCommunitySuggestionPager(false, fragment.feedViewPager.currentItem)
            }
        }
    }
}
