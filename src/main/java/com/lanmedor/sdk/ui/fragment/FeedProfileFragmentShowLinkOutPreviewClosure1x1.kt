package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel
import com.lanmedor.sdk.data.model.MessageModel

/** Clicks in the organic link-out preview of [FeedProfileFragment]: open the link (in-app browser or not) or the CTA, log the click. */
class FeedProfileFragmentShowLinkOutPreviewClosure1x1(
    private val fragment: FeedProfileFragment,
    private val isInAppBrowser: Boolean,
    private val messageModel: MessageModel,
    private val linkOutModel: LinkOutModel?
) : com.lanmedor.sdk.core.interfaces.LinkOutPreviewListener {
    override fun onClickPreviewItem(linkOutsModel: LinksModel?, position: Int) {
        val link = linkOutsModel ?: return
        fragment.openLink(link.link, isInAppBrowser)
        fragment.sendLinkClickEvent(messageModel, link, linkOutModel)
    }

    override fun onCallCTA(element: LinkOutModel?) {
        fragment.openLink(element?.ctaLink, isInAppBrowser)
    }
}
