package com.lanmedor.sdk.data.eventbus

/**
 * Fires when a community was deleted; the feed menus remove it.
 */
class CommunityDeleteEvent(val communityId: String)
