/*
 * Runs a five-second countdown whose finish shows the loader view for the feed pager's current
 * page and, on community end-of-feed cells, hides that page's end-of-feed content. It then either
 * posts a feed reset to the main thread after 500 ms or only sets feedReloadPending. The companion
 * reset refills the feed from the fragment's temp list and clears the end-of-results and community
 * flags.
 */
package com.lanmedor.sdk.ui.fragment

import android.os.CountDownTimer
import android.view.View
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.customscrollview.DSVScrollConfig

/**
 * Runs for 5000 ms with a tick every 1000 ms; onTick is empty, so all work happens in onFinish.
 */
class FeedEmbedFragmentStart5SecTimerClosure(val fragment: FeedEmbedFragment) :
    CountDownTimer(5000, 1000){

    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        try {
            if(fragment.embedFeeds.size > 0){
                // Views are found by tag plus page index, so page 3 looks up "ll_loader3"; with no
                // such view the rest of this block is skipped.
                if(fragment.feedViewPager.findViewWithTag<View>("ll_loader"+fragment.feedViewPager.currentItem) != null){
                    fragment.feedViewPager.findViewWithTag<View>("ll_loader"+fragment.feedViewPager.currentItem).visibility = View.VISIBLE
                    val currentFeed = fragment.embedFeeds[fragment.feedViewPager.currentItem]

                    //Hide content of end of feed cell
                    if (currentFeed.type == ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL || currentFeed.type == ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL) {
                        fragment.feedViewPager.findViewWithTag<View>("ll_end_of_feed_content" + fragment.feedViewPager.currentItem).visibility = View.GONE
                    }
                }
            }
            if (fragment.isCommunityLoading) {
                // An end-of-results page is held, reset the feed state shortly on the main thread
                val handler = android.os.Handler(android.os.Looper.getMainLooper())
                // The reset runs about 500 ms after the timer ends, on the main looper.
                handler.postDelayed({
                    resetEmbedFeedState(fragment)
                }, 500)
            } else {
                // Otherwise, let the next end-of-results page rebuild the list
                fragment.feedReloadPending = true
            }

        } catch (e: Exception) {
            // Any exception here is printed and swallowed, so the timer still ends quietly.
            e.printStackTrace()
        }
    }

    companion object {
        fun resetEmbedFeedState(fragment: FeedEmbedFragment) {
            fragment.feedViewPager.setScrollConfig(DSVScrollConfig.ENABLED)
            // Restore the regular feed
            fragment.isVerticalScrollEnabled = true
            // The adapter is dropped and the list emptied before the temp list is loaded, so the
            // old items are not kept in the feed.
            fragment.feedAdapter = null
            fragment.embedFeeds.clear()
            fragment.setLoadedFeedData(fragment.tempDiscoverVOArrayList,true)
            fragment.isEndOfFeedReached = false
            val viewModel = fragment.feedViewModel?.getViewModelBaseOnFeedId(fragment.feedOptionsManager?.getFeedMenuPosition() ?: 0)
            viewModel?.isEndOfResults = false
            fragment.isCommunityJoinPending = false
            fragment.isCommunityLoading = false
            // All three flags end false, so a later timer finish takes the else branch unless
            // loading starts again.
            fragment.feedReloadPending = false
        }
    }
}
