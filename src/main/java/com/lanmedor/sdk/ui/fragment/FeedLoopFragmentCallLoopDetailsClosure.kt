package com.lanmedor.sdk.ui.fragment

import com.google.gson.Gson
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.LoopsModel

/**
 * "conversation/details" response of [FeedLoopFragment] (the whole JSON is the loop): group,
 * settings and community go to the fragment and the drawer header is refreshed. The messages the
 * fragment already loaded stay.
 */
class FeedLoopFragmentCallLoopDetailsClosure(private val fragment: FeedLoopFragment) : ResponseListener {
    override fun onSuccess(response: String) {
        try {
            val loop = Gson().fromJson(response, LoopsModel::class.java) ?: return
            val current = fragment.loopsModel
            if (current == null) {
                fragment.loopsModel = loop
            } else {
                current.group = loop.group
                current.settings = loop.settings
                current.community = loop.community
                current.memberInfo = loop.memberInfo
                current.owner = loop.owner
                current.shareUrl = loop.shareUrl
                current.subscriber = loop.subscriber
            }
            fragment.group = loop.group
            if (fragment.isAdded) {
                fragment.updateGroupInfo()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(error: String) {
    }
}
