/*
 * Resumes the current video when the login prompt is cancelled; completing login does nothing
 * here.
 */
package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.common.KSLoginResultInterface

class LoginToReportResultListener(private val fragment: FeedEmbedFragment) : KSLoginResultInterface {
    override fun onComplete() {

    }

    override fun onCancel() {
        fragment.playCurrentVideo()
    }
}
