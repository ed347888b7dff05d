package com.lanmedor.auth.data.eventbus

import com.lanmedor.sdk.data.model.UTMSourceModel

/**
 * Carries the UTM data of a deep link that arrived while DeepLinkActivity is open.
 */
class DeepLinkEvent {
    var utmSourceModel: UTMSourceModel? = null
}
