/*
 * Completes one row's repost, started by RepostNewActivity.onRepostClicked, by setting that
 * destination's final state and redrawing just its row.
 */
package com.lanmedor.sdk.ui.activity

import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.RepostState
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.RepostDestinationsModel

/** POST "conversation/video/repost" of [RepostNewActivity]: the row shows Reposted, or its button again on failure. */
class RepostNewActivityRepostClosure(
    private val activity: RepostNewActivity,
    private val destination: RepostDestinationsModel
) : ResponseListener {
    override fun onSuccess(response: String) = show(RepostState.REPOSTED)

    override fun onFailure(error: String) {
        show(RepostState.NOT_REPOSTED)
        Utility.showToast(activity, error)
    }

    private fun show(state: RepostState) {
        destination.repostState = state
        // Finds the row by indexOf in the same list the adapter shows, so the model object itself
        // identifies the row.
        activity.adapter.notifyItemChanged(activity.destinations.indexOf(destination))
    }
}
