/*
 * Sends a spark or un-spark for one piece of content to the server. On success it logs an
 * analytics event; on failure it reverts the message's local spark flag.
 */
package com.lanmedor.sdk.common

import android.app.Activity
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import org.json.JSONObject

/** Sparks (likes) or un-sparks a video on the server; the caller has already updated the screen. */
object SparkManager {

    fun spark(activity: Activity, messageModel: MessageModel, messageId: String, contentType: Int, spark: Boolean, screen: String) {
        val body = JSONObject()
        body.put("content_id", messageId)
        body.put("type", contentType)
        // true adds the reaction and false removes it; the same flag picks the analytics event
        // name.
        body.put("is_spark", spark)
        BaseAPIService(activity, "spark", Utility.getRequestBody(body.toString()), true, object : ResponseListener {
            override fun onSuccess(response: String?) {
                val map = HashMap<String?, Any?>()
                map["content_id"] = messageId
                // getContentType("video") returns "video", so the category is always video,
                // whatever contentType was sent.
                map["content_category"] = Utility.getContentType("video")
                map["event_record_screen"] = screen
                map["chat_id"] = messageModel.chatId
                GenuInApplication.getInstance().sendEventLogs(if (spark) "Video Sparked" else "Video Unsparked", map)
            }

            override fun onFailure(error: String?) {
                // The server kept the old state: put it back on the message
                messageModel.sparkStatus = !spark
                // Only the flag on this MessageModel is reset; views already drawn from it are not
                // redrawn here.
                Utility.printErrorLog("spark failed for $messageId: $error")
            }
        }, "POST", false)
    }
}
