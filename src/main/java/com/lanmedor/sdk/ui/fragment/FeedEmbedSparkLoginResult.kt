/*
 * The spark flag is fixed when the object is built and handed to the login flow.
 * toggleCurrentVideo runs first on both outcomes, so playback is switched back before manageSpark
 * applies the change.
 */
package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.common.KSLoginResultInterface

/**
 * Login result used before sparking a post.
 *
 * Toggles the current video in both cases and, if login completed, calls [manageSpark] with the
 * spark flag captured when the login flow started.
 */
internal class FeedEmbedSparkLoginResult(private val fragment: FeedEmbedFragment, private val isSpark: Boolean) : KSLoginResultInterface {
    /**
     * Toggles the current video and applies the spark change.
     */
    override fun onComplete() {
        fragment.toggleCurrentVideo()
        fragment.manageSpark(isSpark)
    }

    /**
     * Login was cancelled — only toggles the current video.
     */
    override fun onCancel() {
        fragment.toggleCurrentVideo()
    }
}
