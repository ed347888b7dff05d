package com.lanmedor.sdk.ui.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A custom RecyclerView.OnScrollListener used in the Loop context to handle scroll events in the feed loop fragment.
 * It controls the behavior of the bottom sheet and handles fetching of message pages.
 *
 * @property bottomSheetDialog The bottom sheet dialog of the loop drawer.
 * @property layoutManager The LinearLayoutManager managing the RecyclerView layout.
 * @property feedLoopFragment A reference to the current FeedLoopFragment.
 */
class FeedLoopFragmentOpenLoopDrawerClosure8(val bottomSheetDialog: BottomSheetDialog, val layoutManager: LinearLayoutManager,
    val feedLoopFragment: FeedLoopFragment) : RecyclerView.OnScrollListener() {

    /**
     * Called when the scroll state changes. Adjusts the dialog's cancelable state based on whether the user is dragging.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                bottomSheetDialog.setCancelable(false)
            }
            RecyclerView.SCROLL_STATE_IDLE -> {
                bottomSheetDialog.setCancelable(true)
            }
        }
    }

    /**
     * Called when the RecyclerView is scrolled. Determines if more message pages should be fetched
     * based on the user's scroll position.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy > 0) {
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
            if (!feedLoopFragment.isFetchingMessages && !feedLoopFragment.isActiveFragment) {
                if ((visibleItemCount + pastVisibleItems) >= (totalItemCount - 5)) {
                    feedLoopFragment.fetchMessagePage(false)
                }
            }
        } else if (!feedLoopFragment.isFetchingMessages && !recyclerView.canScrollVertically(-1)){
            feedLoopFragment.fetchMessagePage(true)
        }
    }
}
