package com.lanmedor.sdk.core.interfaces

import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel

/**
 * Clicks in a link-out preview carousel: a preview item or the call-to-action.
 */
interface LinkOutPreviewListener {
    fun onClickPreviewItem(linkOutsModel: LinksModel?, position: Int)
    fun onCallCTA(element: LinkOutModel?)
}
