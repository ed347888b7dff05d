package com.lanmedor.sdk.data.eventbus

/**
 * Fires when the user joined (isJoin) or left a community.
 */
class CommunityJoinUnJoinEvent(val communityId: String?, val isJoin: Boolean)
