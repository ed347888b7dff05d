package com.lanmedor.sdk.data.remote.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.lanmedor.lanmedor.GenuInApplication

/**
 * Background service of a new post's video upload. Holds what the upload's latency log
 * (UploadVideoServiceSendDataDogLogsMapClosure) reports: the video, its loop and how long it took.
 */
class UploadVideoService : Service() {
    /** The recorded video being posted: its loop and length (ms). */
    class VideoParamsModel(var chatId: String = "", var duration: Long = 0L)

    var videoParamsModel: VideoParamsModel? = null
    var videoName: String? = null
    var videoSize: Long = 0L
    var latency: Long = 0L
    private var convType: String = ""
    private var startMillis = 0L

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            videoParamsModel = VideoParamsModel(it.getStringExtra("chat_id") ?: "", it.getLongExtra("video_duration", 0L))
            videoName = it.getStringExtra("video_name")
            videoSize = it.getLongExtra("video_size", 0L)
            convType = it.getStringExtra("conv_type") ?: ""
        }
        startMillis = System.currentTimeMillis()
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /** The kind of conversation the video is posted to (conv_type of the log). */
    fun getDataDogFrom(): String = convType

    /** Logs the upload's latency once it is done. */
    fun sendDataDogLogs() {
        latency = System.currentTimeMillis() - startMillis
        GenuInApplication.getInstance().sendEventLogs("Video Upload Latency", HashMap<String?, Any?>(UploadVideoServiceSendDataDogLogsMapClosure(this)))
    }
}
