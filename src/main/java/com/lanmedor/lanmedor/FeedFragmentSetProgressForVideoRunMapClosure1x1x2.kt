package com.lanmedor.lanmedor

import com.lanmedor.sdk.data.model.MessageModel

/** Properties of the "Video Started" event of the feed: time to start, the video and its length. */
class FeedFragmentSetProgressForVideoRunMapClosure1x1x2(
    exeTime: Long,
    messageModel: MessageModel,
    totalVideoLength: Long
) : HashMap<String?, Any?>() {
    init {
        put("exe_time", exeTime)
        put("content_id", messageModel.messageId ?: "")
        put("video_length", totalVideoLength)
        put("event_record_screen", "feed")
        put("event_target_screen", "none")
    }
}
