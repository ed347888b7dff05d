package com.lanmedor.sdk.data.eventbus

/**
 * Fires when the app loses audio focus; the feeds mute their players.
 */
class MuteViaFocusLossEvent
