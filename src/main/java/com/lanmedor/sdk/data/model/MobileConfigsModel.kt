package com.lanmedor.sdk.data.model

import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/*
* POJO class represent mobile cofings json object of mobile configs response
 */
class MobileConfigsModel(
    @Expose
    @SerializedName("interest_selection_popup")
    var interestSelectionPopup: InterestSelectionPopup? = null,
    @Expose
    @SerializedName("username_popup")
    var usernamePopup: UsernamePopup? = null,
    @Expose
    @SerializedName("login_signup_popup")
    var loginSignupPopup: LoginSignupPopup? = null,
    @Expose
    @SerializedName("tap_behavior")
    var tapBehavior: Int = TapBehaviorType.MUTE_UNMUTE.getValue(),
    @Expose
    @SerializedName("video_autoplay")
    var videoAutoplay: VideoAutoplay = VideoAutoplay(),
    @Expose
    @SerializedName("is_start_with_sound")
    var isStartWithSound: Boolean = false,
    @Expose
    @SerializedName("feed_video_play")
    var feedVideoPlay: FeedVideoPlay = FeedVideoPlay(),
    @Expose
    @SerializedName("gesture_guidance")
    var gestureGuidance : Boolean? = null,

    @Expose
    @SerializedName("linkout_delay")
    var linkoutDelay: LinkoutDelay = LinkoutDelay(),

    @Expose
    @SerializedName("idle_time_interruption")
    var idleTimeInterruption: IdleTimeInterruption? = null,

    @Expose
    @SerializedName("video_aspect_ratio")
    var videoAspectRatio: String? = null,
    @Expose
    @SerializedName("complete_profile_popup")
    var completeProfilePopup: CompleteProfilePopup? = null,
    @Expose
    @SerializedName("share_transcript_enabled")
    var shareTranscriptEnabled: Boolean = false,

    @Expose
    @SerializedName("playback_speed_enabled")
    var playBackSpeedEnabled : Boolean = true




)
