package com.lanmedor.sdk.data.eventbus

/**
 * Fires when the logged-in user's profile changed.
 */
class ProfileUpdateEvent
