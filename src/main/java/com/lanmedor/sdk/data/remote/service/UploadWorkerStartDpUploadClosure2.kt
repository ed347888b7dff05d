package com.lanmedor.sdk.data.remote.service

import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.data.remote.webservices.ProgressListener

/** Progress of UploadWorker's direct (pre-signed URL) picture upload; only logged. */
class UploadWorkerStartDpUploadClosure2 : ProgressListener {
    override fun onProgressUpdate(percentage: Int) {
        Utility.showLog("UploadWorker", "dp upload $percentage%")
    }
}
