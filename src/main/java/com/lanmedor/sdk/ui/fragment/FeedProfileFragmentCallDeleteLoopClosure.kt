/*
 * Reacts to the delete-loop request: on success the loop leaves profileFeeds and a
 * ConversationDeleteEvent carrying its feedId is posted; on failure the error is shown and
 * playback resumes.
 */
package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.eventbus.ConversationDeleteEvent
import com.lanmedor.sdk.data.model.ExploreViewModel
import org.greenrobot.eventbus.EventBus

/** DELETE "conversation" of a loop in [FeedProfileFragment]: the loop leaves the feed and the other screens are told. */
class FeedProfileFragmentCallDeleteLoopClosure(
    private val model: ExploreViewModel<*>,
    private val fragment: FeedProfileFragment
) : ResponseListener {
    override fun onSuccess(response: String) {
        val position = fragment.profileFeeds.indexOf(model)
        // A model no longer in profileFeeds (index -1) removes nothing, but the event is still
        // posted.
        if (position >= 0) fragment.removeFeedItem(position)
        val event = ConversationDeleteEvent()
        event.chatId = model.feedId
        EventBus.getDefault().post(event)
    }

    override fun onFailure(error: String) {
        Utility.showToast(fragment.activity, error)
        // The toast shows the server's error text before the video plays again.
        fragment.playCurrentVideo()
    }
}
