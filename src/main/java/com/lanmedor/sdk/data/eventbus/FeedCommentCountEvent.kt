package com.lanmedor.sdk.data.eventbus

/**
 * Fires when the comment count of a video (messageId) changed.
 */
class FeedCommentCountEvent(val messageId: String?, val count: Long)
