package com.lanmedor.sdk.data.eventbus

/**
 * Fires when the user's brand account gets upgraded (posted by DeepLinkActivity).
 */
class BrandUpgradeEvent
