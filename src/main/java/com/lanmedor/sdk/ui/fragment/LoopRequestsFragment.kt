package com.lanmedor.sdk.ui.fragment

import android.os.Bundle
import com.lanmedor.sdk.data.model.LoopsModel

/**
 * "Requests" tab of LoopDetailsFragment (join requests of a private loop). The endpoint that lists
 * the requests is not in this code base (only POST conversation/participation_request is), so the
 * tab has no rows to load.
 */
class LoopRequestsFragment : LoopTabFragment() {

    override fun rowsOf(loop: LoopsModel): List<String> = emptyList()

    fun callApiForRequests(showProgress: Boolean) {
        showShimmer(false)
        setAdapter()
    }

    fun requestShimmerView() = showShimmer(true)

    fun removeRequestShimmer() = showShimmer(false)

    companion object {
        fun newInstance(chatId: String): LoopRequestsFragment =
            LoopRequestsFragment().apply { arguments = Bundle().apply { putString("chatId", chatId) } }
    }
}
