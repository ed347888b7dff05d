/*
 * Clears focus from PostToFragment's search box and hides the keyboard as soon as the user starts
 * dragging the list.
 */
package com.lanmedor.sdk.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.databinding.FragmentPostToBinding

/** Scrolling [PostToFragment]'s list closes the keyboard of the search box. */
class PostToFragmentInitViewsScrollListenerClosure1x1(
    private val binding: FragmentPostToBinding,
    private val fragment: PostToFragment
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Only the start of a drag counts, and only while the box has focus, so flings, settling
        // and later drags do nothing.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && binding.searchView.hasFocus()) {
            binding.searchView.clearFocus()
            fragment.activity?.let { Utility.hideKeyboard(it) }
        }
    }
}
