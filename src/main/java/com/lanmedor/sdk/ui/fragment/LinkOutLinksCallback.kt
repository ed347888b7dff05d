/*
 * Serves both as a function taking a link and as a preview listener, so preview item clicks and
 * direct calls share one path: build the URL, open it in or out of the app as set at construction,
 * then send a click event. CTA calls only open the CTA link, with an empty string when it is null,
 * and send no event.
 */
package com.lanmedor.sdk.ui.fragment

import android.text.TextUtils
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel
import com.lanmedor.sdk.data.model.MessageModel

internal class LinkOutLinksCallback(
    private val fragment: FeedEmbedFragment,
    private val isLinkOpenInApp: Boolean,
    private val messageModel: MessageModel,
    private val linkOutModel: LinkOutModel?
) : (LinksModel) -> Unit, com.lanmedor.sdk.core.interfaces.LinkOutPreviewListener {
    override fun onClickPreviewItem(linkOutsModel: LinksModel?, position: Int) {
        if (linkOutsModel != null) invoke(linkOutsModel)
    }

    override fun onCallCTA(element: LinkOutModel?) {
        fragment.openLink(element?.ctaLink ?: "", isLinkOpenInApp)
    }

    override fun invoke(linkModel: LinksModel) {
        var url = linkModel.link
        // The token is appended only when the fragment asks for it and both the link and the
        // stored token are non-empty.
        if (fragment.appendAccessToken && !TextUtils.isEmpty(url)) {
            val accessToken = SharedPrefUtils.getStringPreference(fragment.context, "gn-access-token")
            if (!TextUtils.isEmpty(accessToken)) {
                // The token is joined with & when the URL already has a query, else with ?; for
                // example a/b?x=1 becomes a/b?x=1&token=T, while a/b becomes a/b?token=T.
                url += if (url != null && url.contains("?")) {
                    "&token=$accessToken"
                } else {
                    "?token=$accessToken"
                }
            }
        }
        // A null link is opened as an empty string.
        fragment.openLink(url ?: "", isLinkOpenInApp)
        fragment.sendLinkClickEvent(messageModel, linkModel, linkOutModel)
    }
}
