/*
 * Five seconds after being started, shows the loader on the current feed page and then either
 * resets the feed with pending data or marks the fragment as waiting for new data. onFinish finds
 * the current page's views by tag, and on end-of-feed pages it also hides the end-of-feed content.
 * When isFeedLoadPending is set, resetFeedView runs 500 ms later on the main looper, reloads the
 * list from tempDiscoverVOArrayList and clears the end-of-feed, joined, pending and waiting flags.
 */
package com.lanmedor.lanmedor

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View

import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.customscrollview.DSVScrollConfig
import com.lanmedor.sdk.data.model.MenuViewModel
import com.lanmedor.sdk.data.viewmodel.FeedViewModel

class FeedFragmentStart5SecTimerClosure(private val fragment: FeedFragment) : CountDownTimer(5000, 1000) {

    override fun onTick(l: Long) {
        //not in use
    }

    override fun onFinish() {
        try {
            if (fragment.feedViewPager != null && fragment.discoverList!!.size > 0) {
                // Tags are a prefix plus the page index, so page 2 uses "ll_loader2" and
                // "ll_end_of_feed_content2".
                if (fragment.feedViewPager!!.findViewWithTag<View>("ll_loader" + fragment.feedViewPager!!.currentItem) != null) {
                    fragment.feedViewPager!!.findViewWithTag<View>("ll_loader" + fragment.feedViewPager!!.currentItem).visibility = View.VISIBLE
                    val model = fragment.discoverList!![fragment.feedViewPager!!.currentItem]
                    if (model.type == ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL || model.type == ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL) {
                        fragment.feedViewPager!!.findViewWithTag<View>("ll_end_of_feed_content" + fragment.feedViewPager!!.currentItem).visibility = View.GONE
                    }
                }
            }
            if (fragment.isFeedLoadPending) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(Runnable { resetFeedView(fragment) }, 500)
            } else {
                fragment.isWaitingForNewFeed = true
            }
        } catch (e: Exception) {
            // An exception here also skips the pending-load and waiting-flag step below.
            e.printStackTrace()
        }
    }

    private companion object {

        fun resetFeedView(fragment: FeedFragment) {
            //to reset the previous feed tooltip view
            fragment.feedViewPager!!.scrollConfig = DSVScrollConfig.ENABLED
            fragment.setVerticalScrollEnabled(true)
            // The adapter is dropped and the old list emptied before setLoadedFeedData loads the
            // temporary list, passing true as its second argument.
            fragment.feedViewAdapter = null
            fragment.discoverList!!.clear()
            fragment.setLoadedFeedData(fragment.tempDiscoverVOArrayList, true)
            fragment.endOfFeedResultCalled = false
            // The menu position falls back to 0 when there is no options manager, and that menu's
            // end-of-results flag is cleared.
            val model: MenuViewModel? = FeedViewModel.getInstance()?.getViewModelBaseOnFeedId(fragment.feedOptionsManager?.feedMenuPosition ?: 0)
            model?.isEndOfResults = false
            fragment.isJoinedCommunity = false
            fragment.isFeedLoadPending = false
            fragment.isWaitingForNewFeed = false
        }
    }

}
