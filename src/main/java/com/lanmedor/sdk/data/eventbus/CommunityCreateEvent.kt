package com.lanmedor.sdk.data.eventbus

import com.lanmedor.sdk.data.model.CommunityModel

/**
 * Fires when the user created a community; the feed menus add it.
 */
class CommunityCreateEvent(val communityModel: CommunityModel?)
