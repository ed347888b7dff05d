package com.lanmedor.sdk.ui.fragment

import android.view.View
import com.google.gson.Gson
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.CommunityModel
import org.json.JSONObject

/**
 * GET "loops-for-post" of [PostToFragment]: the communities (with their loops, `chats`) the user
 * may post to replace the placeholders; the list is filtered by the current search text.
 */
class PostToFragmentCallApiForPostToDestinationsClosure(private val fragment: PostToFragment) : ResponseListener {
    override fun onSuccess(response: String) {
        fragment.apiService = null
        val binding = fragment.binding ?: return
        try {
            val data = JSONObject(response).optJSONArray("data")
            val communities = Gson().fromJson(data?.toString() ?: "[]", Array<CommunityModel>::class.java)
            fragment.allCommunities.clear()
            communities.filter { it.chats?.isNotEmpty() == true }.forEach { fragment.allCommunities.add(it) }
            binding.llNoData.visibility = if (fragment.allCommunities.isEmpty()) View.VISIBLE else View.GONE
            fragment.filterCommunities(binding.searchView.text?.toString()?.trim())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(error: String) {
        fragment.apiService = null
        Utility.showToast(fragment.activity, error)
    }
}
