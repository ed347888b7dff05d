package com.lanmedor.sdk.common

/** Callbacks from the mini (PIP) player to the carousel that opened it. */
interface MiniViewInterface {
    fun onMiniViewDismiss()
    fun shouldOpenFeed(position: Int)
}
