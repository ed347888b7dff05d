/*
 * Watches a search field's text; after each edit it shows the cancel row only when trimmed text
 * remains, clears the fragment's no-result state and filters its communities by that text.
 */
package com.lanmedor.sdk.ui.fragment

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.lanmedor.sdk.databinding.FragmentPostToBinding

class PostToFragmentInitViewsClosure1x1(
    val binding: FragmentPostToBinding,
    val fragment: PostToFragment
) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

    override fun afterTextChanged(editable: Editable) {
        // The trim drops leading and trailing chars up to a space, so "  ab \n" filters as "ab"
        // and blank input hides cancel.
        if (TextUtils.isEmpty(editable.toString().trim { it <= ' ' })) {
            binding.llCancel.visibility = View.GONE
        } else
            binding.llCancel.visibility = View.VISIBLE
        PostToFragment.DEFAULT_VALUE
        fragment.showNoSearchResult(false, "")
        fragment.filterCommunities(editable.toString().trim { it <= ' ' })
    }
}
