package com.lanmedor.sdk.ui.activity

/** How a transcription snapshot is shared; [value] is its "mode" in events. */
enum class SnapshotShareType(val value: String) {
    COPY("copy"),
    SHARE_TO("share_to"),
    MESSAGE("message")
}
