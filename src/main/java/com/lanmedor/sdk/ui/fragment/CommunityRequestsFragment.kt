package com.lanmedor.sdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment

/**
 * "Requests" tab of CommunityDetailsFragment (join requests of a private community). The endpoint
 * listing them is not in this code base.
 */
class CommunityRequestsFragment : Fragment() {
    var isDataLoaded = false
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext())

    fun callApiForRequests() {
        isDataLoaded = true
    }
}
