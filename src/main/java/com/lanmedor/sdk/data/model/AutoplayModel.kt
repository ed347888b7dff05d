package com.lanmedor.sdk.data.model

import androidx.media3.ui.PlayerView

/*
* A player view and the message it autoplays
 */
data class AutoplayModel(
    val playerView: PlayerView,
    val messageModel: MessageModel
)
