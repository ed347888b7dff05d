package com.lanmedor.sdk.ui.activity

/** Layout of the transcription snapshot in TranscriptionShareActivity; [value] is its "style" in events. */
enum class SnapshotType(val value: String) {
    TEXT("text"),
    THUMBNAIL("thumbnail"),
    CARD("card")
}
