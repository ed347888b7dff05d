package com.lanmedor.sdk.common

import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel

/** State shared between the loop feed and its comments screen: the loop, its videos and the positions. */
object CommentsManager {
    var loopsModel: LoopsModel? = null
    val messageList = ArrayList<MessageModel>()
    var videoEntryPosition: Int = 0
    var videoExitPosition: Int = 0
}
