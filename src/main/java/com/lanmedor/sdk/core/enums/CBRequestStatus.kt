package com.lanmedor.sdk.core.enums

/**
 * Status of the user's content-brand (creator) request, as sent in `ks_cb_request_status`.
 */
enum class CBRequestStatus(val value: Int) {
    NO_REQUEST_OR_REQUEST_REJECTED(0),
    REQUEST_APPROVED(2)
}
