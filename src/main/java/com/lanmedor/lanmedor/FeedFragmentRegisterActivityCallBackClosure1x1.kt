/*
 * Receives content-suggestion results for a FeedFragment: loop results are ignored, while
 * community results go into the feed adapter and switch the community suggestion pager on or off
 * at the pager's current item.
 */
package com.lanmedor.lanmedor

import com.lanmedor.sdk.customscrollview.DSVScrollConfig
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.viewmodel.ContentSuggestionResponseListener

class FeedFragmentRegisterActivityCallBackClosure1x1(val owner: FeedFragment) :
    ContentSuggestionResponseListener {

    override fun onFetchLoopsComplete(list: List<LoopsModel>, isEndOfLoops: Boolean) {
    }

    override fun onFetchCommunitiesComplete(list: java.util.ArrayList<CommunityModel>) {
        val adapter = owner.feedViewAdapter
        val pager = owner.feedViewPager
        // If either the adapter or the pager is null, the result is dropped with no effect.
        if (adapter != null && pager != null) {
            adapter.setSuggestedCommunities(list)
            // Only a non-empty list turns pager and vertical scrolling back on; an empty list only
            // switches the suggestion pager off.
            if (list.isNotEmpty()) {
                owner.switchCommunitySuggestionPager(true, pager.currentItem)
                pager.setScrollConfig(DSVScrollConfig.ENABLED)
                owner.setVerticalScrollEnabled(true)
            } else {
                owner.switchCommunitySuggestionPager(false, pager.currentItem)
            }
        }
    }
}
