/*
 * Login result callback: cancel and completion both resume the current video, and only completion
 * calls manageSparkUnSpark again with the stored sparked flag.
 */
package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.common.KSLoginResultInterface

/** [KSLoginResultInterface] for [FeedProfileFragment.manageSparkUnSpark]. */
class FeedProfileFragmentManageSparkUnSparkClosure(
    private val fragment: FeedProfileFragment,
    private val sparked: Boolean
    ) : KSLoginResultInterface {
        override fun onCancel() {
            fragment.resumeCurrentVideo()
        }

        override fun onComplete() {
            fragment.resumeCurrentVideo()
            fragment.manageSparkUnSpark(sparked)
        }
}
