/*
 * Login callback for the report flow: cancelling resumes the current video, while completing does
 * nothing here.
 */
package com.lanmedor.lanmedor

import com.lanmedor.sdk.common.KSLoginResultInterface

class FeedFragmentShowDialogForLoginToReportClosure1x1(private val fragment: FeedFragment) : KSLoginResultInterface {
    override fun onComplete() {
    }

    override fun onCancel() {
        fragment.playCurrentVideo()
    }
}
