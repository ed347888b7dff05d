package com.lanmedor.sdk.core.enums

/**
 * State of a repost destination row.
 */
enum class RepostState {
    NOT_REPOSTED,
    REPOSTING,
    REPOSTED
}
