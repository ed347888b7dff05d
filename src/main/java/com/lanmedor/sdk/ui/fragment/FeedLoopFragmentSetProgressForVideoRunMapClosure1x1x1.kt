package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.data.model.MessageModel

/** Properties of the "Video Started" event of [FeedLoopFragment]: time to start, the video and its length. */
class FeedLoopFragmentSetProgressForVideoRunMapClosure1x1x1(exeTime: Long, messageModel: MessageModel, videoLength: Long) : HashMap<String?, Any?>() {
    init {
        put("exe_time", exeTime)
        put("content_id", messageModel.messageId ?: "")
        put("content_category", "loop")
        put("video_length", videoLength)
        put("event_record_screen", "feed_loop")
        put("event_target_screen", "none")
    }
}
