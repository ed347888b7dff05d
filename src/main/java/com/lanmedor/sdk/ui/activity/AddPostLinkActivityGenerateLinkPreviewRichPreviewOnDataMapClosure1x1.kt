package com.lanmedor.sdk.ui.activity

/** Properties of the "Link Add to Video with Preview" event. */
class AddPostLinkActivityGenerateLinkPreviewRichPreviewOnDataMapClosure1x1(
    activity: AddPostLinkActivity,
    userId: String,
    deviceId: String?
) : HashMap<String?, Any?>() {
    init {
        put("user_id", userId)
        put("device_id", deviceId)
        put("event_record_screen", "add_link")
        put("event_target_screen", "none")
    }
}
