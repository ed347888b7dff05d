package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.data.model.MessageModel

/** Properties of the "Video Started" event of [FeedProfileFragment]: time to start, the video and its length. */
class FeedProfileFragmentSetProgressForVideoRunMapClosure1x1x2(exeTime: Long, messageModel: MessageModel, videoLength: Long) : HashMap<String?, Any?>() {
    init {
        put("exe_time", exeTime)
        put("content_id", messageModel.messageId ?: "")
        put("content_category", "loop")
        put("video_length", videoLength)
        put("event_record_screen", "feed_profile")
        put("event_target_screen", "none")
    }
}
