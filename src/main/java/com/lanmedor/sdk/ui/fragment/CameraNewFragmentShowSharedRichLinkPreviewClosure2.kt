/*
 * Error callback for the link preview fetch: dismisses the progress dialog and prints the
 * exception's stack trace.
 */
package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.data.remote.webservices.BaseAPIService

internal object CameraNewFragmentShowSharedRichLinkPreviewClosure2 : (Exception) -> Unit {
    override fun invoke(throwable: Exception) {
        BaseAPIService.dismissProgressDialog()
        throwable.printStackTrace()
    }

}
