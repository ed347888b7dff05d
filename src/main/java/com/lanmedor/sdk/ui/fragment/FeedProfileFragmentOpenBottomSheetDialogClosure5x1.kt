/*
 * Download callback: on success or failure it shows the download snackbar with the matching result
 * flag, restarts the current video and clears the fragment's downloadVideo reference. The failure
 * code is not used.
 */
package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.OnVideoDownload

class FeedProfileFragmentOpenBottomSheetDialogClosure5x1(private val fragment: FeedProfileFragment) :
    OnVideoDownload {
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
