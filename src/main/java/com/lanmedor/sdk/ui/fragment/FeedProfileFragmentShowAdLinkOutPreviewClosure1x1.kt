/*
 * Handles taps on the ad link-out card of the profile feed: a preview item opens its link in the
 * in-app browser and logs a click with the message's ad link-out, while the CTA only opens its
 * link.
 */
package com.lanmedor.sdk.ui.fragment

import android.view.View
import com.lanmedor.sdk.core.interfaces.LinkOutPreviewListener
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel
import com.lanmedor.sdk.data.model.MessageModel

/** Clicks in the ad link-out preview of [FeedProfileFragment]: hide the card, open the link or CTA, log the click. */
class FeedProfileFragmentShowAdLinkOutPreviewClosure1x1(
    private val fragment: FeedProfileFragment,
    private val messageModel: MessageModel?
) : LinkOutPreviewListener {
    override fun onClickPreviewItem(linkOutsModel: LinksModel?, position: Int) {
        // The card is hidden before anything else, even for a null item.
        fragment.getAdLinkOutPreviewCard()?.visibility = View.GONE
        linkOutsModel?.let { link ->
            fragment.openLink(link.link, true)
            // With no message the link opens but no click event is logged.
            if (messageModel != null) {
                fragment.sendLinkClickEvent(messageModel, link, messageModel.adConfigModel?.adLinkOut)
            }
        }
    }

    override fun onCallCTA(element: LinkOutModel?) {
        fragment.getAdLinkOutPreviewCard()?.visibility = View.GONE
        // Opening the CTA logs nothing; a null element gives openLink a null link.
        fragment.openLink(element?.ctaLink, true)
    }
}
