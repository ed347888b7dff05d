package com.lanmedor.sdk.data.eventbus

/**
 * Fires when the user logs out; feeds and screens reset their logged-in state.
 */
class KSLogoutEvent
