package com.lanmedor.sdk.core.enums

/**
 * this event will be fired on Upload success
 */
class TranscriptionUploadEvent {
    var fileName: String
    init {
        fileName = ""
    }
}
