/*
 * Fills a map with one video upload's log fields: two fixed screen values, plus latency, conv
 * type, size, name, and the duration and chat id, which are null when the params model is null.
 */
package com.lanmedor.sdk.data.remote.service

class UploadVideoServiceSendDataDogLogsMapClosure(service: UploadVideoService) : HashMap<String, Any?>() {
    init {
        put("event_record_screen", "new_post")
        put("event_target_screen", "none")
        put("latency", service.latency)
        put("conv_type", service.getDataDogFrom())
        put("video_duration", service.videoParamsModel?.duration)
        put("video_size", service.videoSize)
        put("video_name", service.videoName)
        put("chat_id", service.videoParamsModel?.chatId)
    }
}
