package com.lanmedor.sdk.core.interfaces

/**
 * Implemented by the host app and registered with GenuinSDK.registerInterface to receive the
 * SDK's signals.
 */
interface GenuinInterface
