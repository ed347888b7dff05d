package com.lanmedor.sdk.data.eventbus

/**
 * Fires when the welcome loop of a community changed.
 */
class WelcomeLoopIdUpdateEvent {
    var communityId: String? = null
    var welcomeLoopId: String? = null
}
