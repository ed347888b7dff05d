package com.lanmedor.sdk.data.model

import androidx.media3.common.MediaItem

/*
* State handed to the mini (PIP) player: the playing item, seek position, thumbnail and item index
 */
data class PIPPlayerModel(
    val mediaItem: MediaItem,
    val mediaSeekPosition: Long,
    val thumbnail: String,
    val videoPos: Int
)
