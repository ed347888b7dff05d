/*
 * Flattens the server's community list into RepostNewActivity's destination list, leaving out the
 * loop the video already belongs to, then shows either the empty message or the list.
 */
package com.lanmedor.sdk.ui.activity

import android.view.View
import com.google.gson.Gson
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.RepostDestinationsModel
import org.json.JSONObject

/** GET "loops-for-post" of [RepostNewActivity]: the loops of each community (`chats`), but the video's own loop. */
class RepostNewActivityCallApiForDestinationsClosure(private val activity: RepostNewActivity) : ResponseListener {
    override fun onSuccess(response: String) {
        // A body with no "data" array returns before the empty view is touched, so the screen
        // keeps its initial state.
        val communities = JSONObject(response).optJSONArray("data") ?: return
        for (i in 0 until communities.length()) {
            val chats = communities.getJSONObject(i).optJSONArray("chats") ?: continue
            for (j in 0 until chats.length()) {
                val loop = Gson().fromJson(chats.getJSONObject(j).toString(), RepostDestinationsModel::class.java)
                // For example, with sourceParentId "c1" and chats c1 and c2, only c2 is added.
                if (loop.chatId != activity.sourceParentId) activity.destinations.add(loop)
            }
        }
        activity.noLoops.visibility = if (activity.destinations.isEmpty()) View.VISIBLE else View.GONE
        activity.adapter.notifyDataSetChanged()
    }

    override fun onFailure(error: String) {
        Utility.showToast(activity, error)
    }
}
