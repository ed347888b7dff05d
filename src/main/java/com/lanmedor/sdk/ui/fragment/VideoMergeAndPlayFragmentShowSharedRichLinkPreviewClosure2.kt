/*
 * Error callback for the link preview: closes the progress dialog and prints the exception.
 */
package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.data.remote.webservices.BaseAPIService

internal object VideoMergeAndPlayFragmentShowSharedRichLinkPreviewClosure2 : (Exception) -> Unit {

    override fun invoke(exception: Exception) {
        BaseAPIService.dismissProgressDialog()
        exception.printStackTrace()
    }
}
