/*
 * Unlike the ad preview, this one leaves the card as it is. openLinkInInAppBrowser picks
 * openNormalLink or openSocialLink for both item and CTA clicks.
 */
package com.lanmedor.lanmedor

import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.LinkOutPreviewListener
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel
import com.lanmedor.sdk.data.model.MessageModel

/** Clicks in the organic link-out preview of [FeedFragment]: open the link (in-app or outside), log the click. */
class FeedFragmentShowLinkOutPreviewClosure1x1(
    private val fragment: FeedFragment,
    private val openLinkInInAppBrowser: Boolean,
    private val messageModel: MessageModel,
    private val linkOut: LinkOutModel?
) : LinkOutPreviewListener {
    override fun onClickPreviewItem(linkOutsModel: LinksModel?, position: Int) {
        // A null item opens nothing and logs nothing.
        val link = linkOutsModel ?: return
        open(link.link)
        // The click event is sent even when the link is empty and open returned without doing
        // anything.
        fragment.sendLinkClickEvent(messageModel, link, linkOut)
    }

    /**
     * CTA clicks open the link but send no click event.
     */
    override fun onCallCTA(element: LinkOutModel?) {
        open(element?.ctaLink)
    }

    private fun open(url: String?) {
        if (url.isNullOrEmpty()) return
        if (openLinkInInAppBrowser) {
            Utility.openNormalLink(fragment.activity, url)
        } else {
            Utility.openSocialLink(fragment.activity, url)
        }
    }
}
