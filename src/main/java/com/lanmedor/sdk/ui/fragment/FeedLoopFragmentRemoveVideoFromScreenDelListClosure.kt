package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.data.model.MessageModel

/** Picks the message of the deleted video: the one whose video URL is [videoUrl]. */
class FeedLoopFragmentRemoveVideoFromScreenDelListClosure(private val videoUrl: String) : (MessageModel) -> Boolean {
    override fun invoke(message: MessageModel): Boolean = videoUrl == message.mediaUrl
}
