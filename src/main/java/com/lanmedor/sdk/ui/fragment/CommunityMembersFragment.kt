package com.lanmedor.sdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment

/**
 * "Members" tab of CommunityDetailsFragment. The endpoint listing a community's members is not in
 * this code base, so the tab has no rows to load.
 */
class CommunityMembersFragment : Fragment() {
    var isDataLoaded = false
        private set
    private var list: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }.also { list = it }
    }

    fun callApiForMembers() {
        isDataLoaded = true
        setAdapter()
    }

    fun setAdapter() {
        list?.removeAllViews()
    }
}
