package com.lanmedor.sdk.core.interfaces

import com.lanmedor.sdk.data.model.RepostDestinationsModel

/**
 * A repost destination row was tapped.
 */
interface RepostAdapterListener {
    fun onRepostClicked(destination: RepostDestinationsModel)
}
