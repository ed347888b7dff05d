package com.lanmedor.sdk.ui.fragment

/** Properties of the "First Time User Experience" event of [FeedProfileFragment]: time from SDK launch to the first played second. */
class FeedProfileFragmentSetProgressForVideoRunMapClosure1x1x1(exeTime: Long) : HashMap<String?, Any?>() {
    init {
        put("exe_time", exeTime)
        put("event_record_screen", "feed_profile")
        put("event_target_screen", "none")
    }
}
