package com.lanmedor.sdk.data.viewmodel

import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.LoopsModel

/** Results of [ContentSuggestionsViewModel]: suggested loops (with an end flag) or communities. */
interface ContentSuggestionResponseListener {
    fun onFetchLoopsComplete(list: List<LoopsModel>, isEndOfLoops: Boolean)
    fun onFetchCommunitiesComplete(list: ArrayList<CommunityModel>)
}
