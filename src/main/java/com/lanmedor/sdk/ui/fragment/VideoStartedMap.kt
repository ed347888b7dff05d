package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.data.model.MessageModel

/** Properties of the "Video Started" event of [FeedEmbedFragment]: time to start, the video, its length and the embed. */
class VideoStartedMap(exeTime: Long, messageModel: MessageModel, videoLength: Long, fragment: FeedEmbedFragment) : HashMap<String?, Any?>() {
    init {
        put("exe_time", exeTime)
        put("content_id", messageModel.messageId ?: "")
        put("content_category", "loop")
        put("video_length", videoLength)
        put("event_record_screen", "feed_embed")
        put("event_target_screen", "none")
        put("embed_id", fragment.embedId ?: "")
    }
}
