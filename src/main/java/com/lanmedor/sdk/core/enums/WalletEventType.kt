package com.lanmedor.sdk.core.enums

/**
 * Wallet reward event kinds reported to the wallet API.
 */
enum class WalletEventType(val value: String) {
    VIEW("view")
}
