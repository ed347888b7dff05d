package com.lanmedor.lanmedor

/** Properties of the "First Time User Experience" event: time from SDK launch to the first played second. */
class FeedFragmentSetProgressForVideoRunMapClosure1x1x1(exeTime: Long) : HashMap<String?, Any?>() {
    init {
        put("exe_time", exeTime)
        put("event_record_screen", "feed")
        put("event_target_screen", "none")
    }
}
