package com.lanmedor.sdk.ui.fragment

/** Properties of the "First Time User Experience" event of [FeedEmbedFragment]: time from SDK launch to the first played second. */
class FirstTimeUserExperienceMap(exeTime: Long) : HashMap<String?, Any?>() {
    init {
        put("exe_time", exeTime)
        put("event_record_screen", "feed_embed")
        put("event_target_screen", "none")
    }
}
