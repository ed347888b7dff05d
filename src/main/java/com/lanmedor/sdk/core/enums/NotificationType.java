/*
 * Pairs each push or link type with a lowercase string and tells whether an incoming string
 * matches any of them. Matching uses the string values, not the constant names. The check walks
 * values() and compares ignoring case, so adding a constant with its string is enough for
 * willHandleNotification to accept that string.
 */
package com.lanmedor.sdk.core.enums;

/**
 * Push-notification and deep-link types that DeepLinkActivity routes; the value is the `type`
 * sent with a push (compared ignoring case).
 */
public enum NotificationType {
    /**
     * Each constant's string is its name in lowercase. Keep new entries that way, since matching
     * looks only at the stored string.
     */
    AI_AVATAR_VOICE_GENERATED("ai_avatar_voice_generated"),
    AI_LOOP_GENERATED("ai_loop_generated"),
    AI_LOOP_GENERATION_FAILED("ai_loop_generation_failed"),
    AI_LOOP_GENERATION_WITH_PROMPT_FAILED("ai_loop_generation_with_prompt_failed"),
    AI_LOOP_VIDEO_GENERATED("ai_loop_video_generated"),
    AI_LOOP_VIDEO_GENERATION_FAILED("ai_loop_video_generation_failed"),
    AI_LOOP_VIDEO_GENERATION_WITH_PROMPT_FAILED("ai_loop_video_generation_with_prompt_failed"),
    BCC_TO_CB_ADDED("bcc_to_cb_added"),
    BRAND_DETAIL("brand_detail"),
    BRAND_UPGRADE("brand_upgrade"),
    CB_INVITE("cb_invite"),
    COMMENT_SPARKED("comment_sparked"),
    COMMENT_WITH_COMMUNITY_MENTIONED("comment_with_community_mentioned"),
    COMMENT_WITH_USER_MENTIONED("comment_with_user_mentioned"),
    COMMUNITY_BECAME_PRIVATE("community_became_private"),
    COMMUNITY_BECAME_PUBLIC("community_became_public"),
    COMMUNITY_CREATE("community_create"),
    COMMUNITY_DETAIL("community_detail"),
    COMMUNITY_JOIN("community_join"),
    COMMUNITY_JOIN_REQUEST("community_join_request"),
    COMMUNITY_JOIN_REQUEST_APPROVED("community_join_request_approved"),
    COMMUNITY_MEMBER_INVITED("community_member_invited"),
    COMMUNITY_MODERATOR_INVITED("community_moderator_invited"),
    COMMUNITY_MODERATOR_REMOVED("community_moderator_removed"),
    DELETE_RT("delete_rt"),
    DELETE_VIDEO_RT("delete_video_rt"),
    DELETE_VIDEO_RT_BY_OWNER("delete_video_rt_by_owner"),
    GROUP_PINNED_COMMUNITY_ADMIN("group_pinned_community_admin"),
    GROUP_PINNED_GROUP_OWNER("group_pinned_group_owner"),
    GROUP_UNPINNED_COMMUNITY_ADMIN("group_unpinned_community_admin"),
    GROUP_UNPINNED_GROUP_OWNER("group_unpinned_group_owner"),
    INVITE_RT("invite_rt"),
    IS_FROM_EXTERNAL_APP("is_from_external_app"),
    IS_FROM_EXTERNAL_APP_LINK("is_from_external_app_link"),
    IS_FROM_GALLERY("is_from_gallery"),
    LEAVE_RT("leave_rt"),
    LOCAL_LOOP_COMMENT_VIDEO("local_loop_comment_video"),
    LOCAL_LOOP_VIDEO("local_loop_video"),
    LOCAL_PROFILE_VIDEO("local_profile_video"),
    LOOP_DETAIL("loop_detail"),
    NEW_COMMUNITY_MODERATOR_JOINED("new_community_moderator_joined"),
    NEW_RT_QUESTION("new_rt_question"),
    NOTIFICATION("notification"),
    POST_SPARKED("post_sparked"),
    PRIVACY("privacy"),
    PROFILE_REDIRECT("profile_redirect"),
    REMOVE_RT("remove_rt"),
    REPLY_RT("reply_rt"),
    REPORT("report"),
    /**
     * The string "repost" is also the string of ExploreVideoType.REPOST. The two are separate
     * enums, so a match in one says nothing about the other.
     */
    REPOST("repost"),
    REPOSTED_PV_TO_RT("reposted_pv_to_rt"),
    REPOSTED_RT_TO_RT("reposted_rt_to_rt"),
    RT_COMMENT("rt_comment"),
    RT_COMMENT_TO_OTHER_USERS("rt_comment_to_other_users"),
    RT_PARTICIPATION_REQUEST("rt_participation_request"),
    RT_PREVIEW_AVAILABLE("rt_preview_available"),
    SUBSCRIBE("subscribe"),
    SUBSCRIBE_DETAILS("subscribe_details"),
    TERMS("terms");

    /**
     * Set once in the constructor and never changed. This string is what willHandleNotification
     * and getValue use.
     */
    private final String value;

    NotificationType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** Whether the SDK handles a push of this type. */
    public static boolean willHandleNotification(String type) {
        // A null type returns false before the loop. An empty string also returns false, because
        // every constant has a non-empty value.
        if (type == null) return false;
        // This is a linear scan over every constant, and values() builds a new array on each call.
        // Example: "Loop_Detail" matches LOOP_DETAIL and returns true. " loop_detail" with a
        // leading space is not trimmed, so nothing matches and the method returns false.
        for (NotificationType notificationType : values()) {
            if (notificationType.value.equalsIgnoreCase(type)) return true;
        }
        return false;
    }
}
