/*
 * On both click paths the card is hidden before the link opens. Only an item click logs an event,
 * using the ad's adLinkOut; a CTA click just opens its ctaLink.
 */
package com.lanmedor.lanmedor

import android.view.View
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.LinkOutPreviewListener
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel
import com.lanmedor.sdk.data.model.MessageModel

/** Clicks in the ad link-out preview of [FeedFragment]: hide the card, open the link, log the click. */
class FeedFragmentShowAdLinkOutPreviewClosure1x1(
    private val fragment: FeedFragment,
    private val messageModel: MessageModel?
) : LinkOutPreviewListener {
    override fun onClickPreviewItem(linkOutsModel: LinksModel?, position: Int) {
        fragment.getAdLinkOutPreviewCard()?.visibility = View.GONE
        // A null item only hides the card. An item with an empty link still sends the click event
        // when a message is present.
        linkOutsModel?.let { link ->
            if (!link.link.isNullOrEmpty()) Utility.openNormalLink(fragment.activity, link.link)
            if (messageModel != null) {
                fragment.sendLinkClickEvent(messageModel, link, messageModel.adConfigModel?.adLinkOut)
            }
        }
    }

    override fun onCallCTA(element: LinkOutModel?) {
        fragment.getAdLinkOutPreviewCard()?.visibility = View.GONE
        val link = element?.ctaLink
        if (!link.isNullOrEmpty()) Utility.openNormalLink(fragment.activity, link)
    }
}
