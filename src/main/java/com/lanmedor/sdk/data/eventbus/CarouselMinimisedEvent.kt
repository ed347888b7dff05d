package com.lanmedor.sdk.data.eventbus

import com.lanmedor.sdk.data.model.PIPPlayerModel

/**
 * Fires when a carousel embed is minimised into the mini player.
 */
class CarouselMinimisedEvent(
    val embedId: String?,
    val uniqueId: String?,
    val pipPlayerModel: PIPPlayerModel?
)
