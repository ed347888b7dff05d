package com.lanmedor.sdk.core.interfaces

/**
 * Result of saving a video to the gallery.
 */
interface OnVideoDownload {
    fun onSuccessfullyDownloadVideo()
    fun onDownloadVideoFailure(code: Int)
}
