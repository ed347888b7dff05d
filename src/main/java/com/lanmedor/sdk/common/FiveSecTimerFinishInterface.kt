package com.lanmedor.sdk.common

/** Called when the autoplay timer of [VideoAutoPlayManager] runs out. */
interface FiveSecTimerFinishInterface {
    fun onTimerFinish()
}
