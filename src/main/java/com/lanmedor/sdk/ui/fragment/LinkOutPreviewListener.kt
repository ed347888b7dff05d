package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.core.interfaces.LinkOutPreviewListener as PreviewListener
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel
import com.lanmedor.sdk.data.model.MessageModel

/**
 * Clicks in the organic link-out preview of a feed: open the tapped link (in the in-app browser or
 * not) or the CTA, and log the link click. FeedEmbedFragment's clicks are [LinkOutLinksCallback]'s.
 */
class LinkOutPreviewListener private constructor(target: PreviewListener) : PreviewListener by target {

    constructor(fragment: FeedEmbedFragment, isInAppBrowser: Boolean, messageModel: MessageModel, linkOutModel: LinkOutModel?) :
        this(LinkOutLinksCallback(fragment, isInAppBrowser, messageModel, linkOutModel) as PreviewListener)

    constructor(fragment: FeedLoopFragment, isInAppBrowser: Boolean, messageModel: MessageModel, linkOutModel: LinkOutModel?) :
        this(object : PreviewListener {
            override fun onClickPreviewItem(linkOutsModel: LinksModel?, position: Int) {
                val link = linkOutsModel ?: return
                fragment.openLink(link.link, isInAppBrowser)
                fragment.sendLinkClickEvent(messageModel, link, linkOutModel)
            }

            override fun onCallCTA(element: LinkOutModel?) {
                fragment.openLink(element?.ctaLink, isInAppBrowser)
            }
        })
}
