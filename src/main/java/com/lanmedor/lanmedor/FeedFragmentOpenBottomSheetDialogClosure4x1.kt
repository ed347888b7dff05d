/*
 * Both outcomes show the download snackbar (true on success, false on failure), resume playback
 * and drop the fragment's downloadVideo reference. The failure code is not used.
 */
package com.lanmedor.lanmedor

import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.OnVideoDownload

/** Download result of the more-options sheet's "download" in [FeedFragment]. */
class FeedFragmentOpenBottomSheetDialogClosure4x1(private val fragment: FeedFragment) : OnVideoDownload {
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
