package com.lanmedor.sdk.common

import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.MessageModel

/** Result of conversation/video/pin: keeps the count of pinned videos in step with the server. */
class PinVideoListener(private val isPin: Boolean, private val messageModel: MessageModel) : ResponseListener {
    override fun onSuccess(response: String?) {
        val context = GenuInApplication.getAppContext()
        val count = SharedPrefUtils.getPinCountPreference(context)
        SharedPrefUtils.setPinCountPreference(context, if (isPin) count + 1 else maxOf(0, count - 1))
        Utility.showLog("PinVideo", "${if (isPin) "pinned" else "unpinned"} ${messageModel.messageId}")
    }

    override fun onFailure(error: String?) {
        Utility.printErrorLog("PinVideo failed for ${messageModel.messageId}: $error")
    }
}
