package com.lanmedor.sdk.common

import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.eventbus.LoopVideoPinUnpinEvent
import com.lanmedor.sdk.data.model.MessageModel
import org.greenrobot.eventbus.EventBus

/**
 * Result of conversation/video/pin. The server keeps the pin (a pin at the limit unpins the loop's
 * oldest); the loop's screens hear of it through LoopVideoPinUnpinEvent. The pin-count preference is
 * the limit (LOOP_VIDEO_PIN_MAX_COUNT, read by SDKSettings.getVideoPinCountLimit), so it stays as it is.
 */
class PinVideoListener(private val isPin: Boolean, private val messageModel: MessageModel) : ResponseListener {
    override fun onSuccess(response: String?) {
        Utility.showLog("PinVideo", "${if (isPin) "pinned" else "unpinned"} ${messageModel.messageId}")
        EventBus.getDefault().post(LoopVideoPinUnpinEvent().apply { chatId = messageModel.chatId ?: "" })
    }

    override fun onFailure(error: String?) {
        Utility.printErrorLog("PinVideo failed for ${messageModel.messageId}: $error")
    }
}
