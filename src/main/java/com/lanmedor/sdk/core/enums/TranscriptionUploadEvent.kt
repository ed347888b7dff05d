package com.lanmedor.sdk.core.enums

/**
 * this event will be fired on Upload success
 */
class TranscriptionUploadEvent {
    @JvmField
    var fileName: String
    fun setFileName(fileName: String) { this.fileName = fileName }
    init {
        fileName = ""
    }
}
