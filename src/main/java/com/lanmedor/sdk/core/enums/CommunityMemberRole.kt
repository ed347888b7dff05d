package com.lanmedor.sdk.core.enums

/**
 * Role of the logged-in user in a community (`logged_in_user_role`).
 */
enum class CommunityMemberRole(val value: Int) {
    NONE(0),
    MEMBER(1),
    MODERATOR(2),
    LEADER(3)
}
