/*
 * Whether the guest cancels or completes login, playback resumes. Only a completed login retries
 * manageSparkUnSpark, with the sparked value captured when the guest tapped.
 */
package com.lanmedor.lanmedor

import com.lanmedor.sdk.common.KSLoginResultInterface

/** [KSLoginResultInterface] for [FeedFragment.manageSparkUnSpark] when a guest sparks. */
class FeedFragmentManageSparkUnSparkClosure(
    private val fragment: FeedFragment,
    private val sparked: Boolean
) : KSLoginResultInterface {
    override fun onCancel() {
        fragment.playCurrentVideo()
    }

    override fun onComplete() {
        fragment.playCurrentVideo()
        fragment.manageSparkUnSpark(sparked)
    }
}
