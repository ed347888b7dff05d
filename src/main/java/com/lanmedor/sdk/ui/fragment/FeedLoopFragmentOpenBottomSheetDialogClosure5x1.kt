/*
 * Ends a video download started from the options sheet: success and failure each show their
 * snackbar, resume the current video and clear downloadVideo.
 */
package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.OnVideoDownload

/** Download result from the options sheet of [FeedLoopFragment]: snackbar, resume the video. */
class FeedLoopFragmentOpenBottomSheetDialogClosure5x1(private val fragment: FeedLoopFragment) : OnVideoDownload {
    override fun onSuccessfullyDownloadVideo() {
        Utility.showDownloadCompleteSnackBar(fragment.activity, true, false)
        fragment.playCurrentVideo()
        fragment.downloadVideo = null
    }

    override fun onDownloadVideoFailure(code: Int) {
        Utility.showDownloadCompleteSnackBar(fragment.activity, false, false)
        fragment.playCurrentVideo()
        fragment.downloadVideo = null
    }
}
