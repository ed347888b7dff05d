/*
 * A single callback that hands over the message of the tapped loop video.
 */
package com.lanmedor.sdk.ui.adapter

import com.lanmedor.sdk.data.model.MessageModel

/** Click callback of ExploreLoopVideosAdapter. */
interface ExploreLoopVideosInterface {
    fun onLoopVideoClicked(messageModel: MessageModel)
}
