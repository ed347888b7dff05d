package com.lanmedor.sdk.common

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Prepares the brand's reaction (spark) resources before the feed starts. The brand config's
 * reactions object carries no downloadable assets yet, so the default spark resources stay in
 * use and the feed start continues at once (on the main thread, as callers expect).
 */
object DynamicReactionManager {
    fun loadReactionResources(context: Context, onComplete: () -> Unit) {
        Handler(Looper.getMainLooper()).post { onComplete() }
    }
}
