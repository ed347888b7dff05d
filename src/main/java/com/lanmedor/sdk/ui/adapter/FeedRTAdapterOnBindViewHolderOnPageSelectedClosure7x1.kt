/*
 * Receives the next page of loop suggestions for the end-of-feed pager, records whether more pages
 * remain, advances the adapter's page counter, and appends the new loops to the shared list so the
 * pager can insert them in place.
 */
package com.lanmedor.sdk.ui.adapter

import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.viewmodel.ContentSuggestionResponseListener

class FeedRTAdapterOnBindViewHolderOnPageSelectedClosure7x1(private val adapter: FeedRTAdapter, private val holder: FeedRTAdapter.EndOfFeedLoopsViewHolder) : ContentSuggestionResponseListener {
     override fun onFetchLoopsComplete(list: List<LoopsModel>, isEndOfLoops: Boolean) {
         adapter.endOfLoops=isEndOfLoops
         adapter.loopsPage++
         val lastIndex = adapter.endOfFeedLoops?.size
         adapter.endOfFeedLoops?.addAll(list)
         // This expects the suggestions pager to already have an adapter.
         holder.vpLoopSuggestions.adapter!!.notifyItemRangeInserted(lastIndex?:0, list.size)
     }

     override fun onFetchCommunitiesComplete(list: ArrayList<CommunityModel>) {
         //nothing to do
     }
 }
