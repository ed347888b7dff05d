/*
 * Callback contract for embedded feed results: loaded items, a brand-feed request, or no network.
 */
package com.lanmedor.sdk.core.interfaces

import com.lanmedor.sdk.data.model.ExploreViewModel

interface EmbedInterface {
    fun onEmbedFeedLoaded(feedList: ArrayList<ExploreViewModel<*>>, isNewFeed: Boolean)
    fun shouldLoadBrandFeed()
    fun noNetwork()
}
