package com.lanmedor.sdk.ui.fragment

import android.os.CountDownTimer
import android.view.View
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.customscrollview.DSVScrollConfig
import com.lanmedor.sdk.data.model.ExploreViewModel

class FeedEmbedFragmentStart5SecTimerClosure(val fragment: FeedEmbedFragment) :
    CountDownTimer(5000, 1000){

    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        try {
            if(fragment.embedFeeds.size > 0){
                if(fragment.feedViewPager.findViewWithTag<View>("ll_loader"+fragment.feedViewPager.currentItem) != null){
                    fragment.feedViewPager.findViewWithTag<View>("ll_loader"+fragment.feedViewPager.currentItem).visibility = View.VISIBLE
                    val embedFeeds = fragment.embedFeeds[fragment.feedViewPager.currentItem] as ExploreViewModel

                    //Hide content of end of feed cell
                    if (embedFeeds.type == ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL || embedFeeds.type == ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL) {
                        fragment.feedViewPager.findViewWithTag<View>("ll_end_of_feed_content" + fragment.feedViewPager.currentItem).visibility = View.GONE
                    }
                }
            }
            if (fragment.isReturnPending) {
                // Return was requested, reset the feed state shortly on the main thread
                val handler = android.os.Handler(android.os.Looper.getMainLooper())
                handler.postDelayed({
                    resetEmbedFeedState(fragment)
                }, 500)
            } else {
                // Otherwise, mark the timer as finished
                fragment.isTimerFinished = true
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun resetEmbedFeedState(fragment: FeedEmbedFragment) {
            fragment.feedViewPager.setScrollConfig(DSVScrollConfig.ENABLED)
            // Restore the regular feed
            fragment.isVerticalScrollEnabled = true
            fragment.pendingEmbedFeed = null
            fragment.embedFeeds.clear()
            fragment.setLoadedFeedData(fragment.tempDiscoverVOArrayList,true)
            fragment.isFeedLoading = false
            val viewModel = fragment.feedViewModel?.getViewModelBaseOnFeedId(fragment.feedOptionsManager?.getFeedMenuPosition() ?: 0)
            viewModel?.isEndOfResults = false
            fragment.isWaitingForLoader = false
            fragment.isReturnPending = false
            fragment.isTimerFinished = false
        }
    }
}
