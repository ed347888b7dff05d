/*
 * Holds process-wide SDK state in one singleton: the stored brand configuration, the environment,
 * theme colors, font names and login or flow flags. updateBrandConfigs stores a fetched
 * BrandConfigModel and adjusts its mobile configs when the tap behavior is mute/unmute. It also
 * mutes feed audio unless the config asks to start with sound, and overrides the default color
 * palette from the brand colors. The query methods read through mobileConfigs(), so before any
 * config is stored they return the values of a default MobileConfigsModel. Login checks rest on
 * the "genu_user" string preference, which gates locked actions and device updates.
 */
package com.lanmedor.lanmedor

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue

import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.core.enums.CBRequestStatus
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.FeedAutoplayType
import com.lanmedor.sdk.core.enums.FeedPlayType
import com.lanmedor.sdk.core.enums.GenuinEnv
import com.lanmedor.sdk.core.enums.LinkDelayType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.interfaces.GenuinInterface
import com.lanmedor.sdk.data.eventbus.KSLogoutEvent
import com.lanmedor.sdk.data.model.BrandColorsModel
import com.lanmedor.sdk.data.model.BrandConfigModel
import com.lanmedor.sdk.data.model.MobileConfigsModel
import com.lanmedor.sdk.data.model.VideoActionModel
import com.lanmedor.sdk.data.viewmodel.DeviceViewModel
import com.lanmedor.sdk.data.viewmodel.EmbedManager
import com.lanmedor.sdk.data.viewmodel.SSOManager

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus

object SDKSettings {
    const val LINK_OUT_SHOW_TIME = 10000L

    const val AD_LINK_OUT_SHOW_TIME = 3000L

    @JvmField
    var brandConfigs: BrandConfigModel? = null

    @JvmField
    var genuinEnv = GenuinEnv.PROD

    var primaryMainColor = "#0645FF"

    var secondaryMainColor = "#111111"

    var tertiaryMainColor = "#949494"

    var primary100Color = "#E6ECFF"

    var primary200Color = "#CDDAFF"

    var primary300Color = "#83A2FF"

    var primary400Color = "#517DFF"

    var primary600Color = "#0430B3"

    var primary700Color = "#032380"

    var secondary300Color = "#707070"

    var secondary400Color = "#414141"

    var secondary600Color = "#0E0E0E"

    var tertiary100Color = "#FAFAFA"

    var tertiary200Color = "#F4F4F4"

    var tertiary300Color = "#D4D4D4"

    var tertiary400Color = "#B4B4B4"

    var whiteColor = "#FFFFFF"

    var transparentColor = "#000000FF"

    var fontBoldFile = ""

    var fontDemiBoldFile = ""

    var fontMediumFile = ""

    var fontRegularFile = ""

    var fontBoldItalicFile = ""

    var fontDemiBoldItalicFile = ""

    var fontHeavyItalicFile = ""

    var fontHeavyFile = ""

    var fontBold = "avenir_next_bold"

    var fontDemiBold = "avenir_next_demi_bold"

    var fontMedium = "avenir_next_medium"

    var fontRegular = "avenir_next_regular"

    var fontItalic = "avenir_next_italic"

    var fontBoldItalic = "avenir_next_bold_italic"

    var fontDemiBoldItalic = "avenir_next_demi_bold_italic"

    var fontHeavyItalic = "avenir_next_heavy_italic"


    @JvmField
    var brandApiKey = ""
    @JvmField
    var isFromSdk = false
    @JvmField
    var genuinInterface: GenuinInterface? = null
    @JvmField
    var baseActivity: String? = null
    @JvmField
    var isBrandGuidelinesAccept = false
    @JvmField
    var pendingVideoAction: VideoActionModel? = null
    @JvmField
    var isUsernameGenerated = false
    /**
     * Holds the raw value of the CBRequestStatus entry rather than the enum itself; clearFlags
     * resets it to the no-request-or-rejected value.
     */
    @JvmField
    var cbRequestStatus = CBRequestStatus.NO_REQUEST_OR_REQUEST_REJECTED.value
    @JvmField
    var isOnboardingTopicSelectionDone = false

    @JvmStatic
    fun getBrandConfigs(): BrandConfigModel? = brandConfigs

    @JvmStatic
    fun getBrandApiKey(): String = brandApiKey

    @JvmStatic
    fun autoSwipeAfterCount(): Int {
        // Reads through mobileConfigs(), so with no brand config stored this is the swipe count of
        // a default MobileConfigsModel.
        return mobileConfigs().feedVideoPlay.swipeAfter
    }

    @JvmStatic
    fun canPerformLockedAction(context: Context): Boolean {
        return isLoggedIn(context)
    }

    @JvmStatic
    fun feedAutoplayConfig(): FeedAutoplayType {
        // Only exact matches of ALWAYS or NEVER map to those entries; any other stored type,
        // including an unknown one, becomes CUSTOM.
        return when (mobileConfigs().videoAutoplay.type) {
            FeedAutoplayType.ALWAYS.value -> {
                FeedAutoplayType.ALWAYS
            }

            FeedAutoplayType.NEVER.value -> {
                FeedAutoplayType.NEVER
            }

            else -> {
                FeedAutoplayType.CUSTOM
            }
        }
    }

    @JvmStatic
    fun isInVideoStreamEnabled(): Boolean {
        return brandConfigs?.adConfigs?.inVideoStream ?: false
    }

    @JvmStatic
    fun isRepostEnable(): Boolean {
        // Outside the SDK reposting is always allowed; inside it, only the first master embed
        // feed's customization decides, and any null along that chain yields false.
        if (!isFromSdk) return true
        return EmbedManager.getInstance()?.getMasterEmbedFeedArr()?.firstOrNull()?.embedModel?.customization?.enableEngagementTools?.repost ?: false
    }

    @JvmStatic
    fun isShareTranscriptionEnable(): Boolean {
       // Outside the SDK transcript sharing is always enabled, whatever the mobile configs say.
       return if(isFromSdk) {
            mobileConfigs().shareTranscriptEnabled
        } else true
    }

    @JvmStatic
    fun isVideoLoopingConfigured(): Boolean {
        return mobileConfigs().feedVideoPlay.type == FeedPlayType.LOOP.value
    }

    @JvmStatic
    fun linkoutDelay(): Long {
       // IMMEDIATELY gives a fixed 50; otherwise appearAfter is scaled by 1000, so appearAfter = 3
       // gives 3000.
       return if (mobileConfigs().linkoutDelay.type == LinkDelayType.IMMEDIATELY.value) 50 else mobileConfigs().linkoutDelay.appearAfter * 1000L
    }

    @JvmStatic
    fun maxVideoLoopCount(): Int {
        return mobileConfigs().feedVideoPlay.repeatVideo
    }

    @JvmStatic
    fun tapBehaviorType(): TapBehaviorType {
        // Any tap behavior value other than PLAY_PAUSE, including an unknown one, is treated as
        // MUTE_UNMUTE.
        return if (mobileConfigs().tapBehavior == TapBehaviorType.PLAY_PAUSE.value) TapBehaviorType.PLAY_PAUSE else TapBehaviorType.MUTE_UNMUTE
    }

    /**
     * Resets only cbRequestStatus; every other flag in this object keeps its value.
     */
    fun clearFlags() {
        cbRequestStatus = CBRequestStatus.NO_REQUEST_OR_REQUEST_REJECTED.value
    }

    fun fontSizeCorrection(context: Context): Float {
        // Stays 0 when no brand font size is set or when the sp-to-pixel conversion throws, so
        // callers get 0 for "no correction".
        var size = 0f
        try {
            size = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                brandConfigs?.fontConfig?.size ?: 0f,
                context.resources.displayMetrics
            )
        } catch (ignored: Exception) {
        }
        return size
    }

    fun forceLogout(context: Context) {
        // Stored SSO data is cleared first, then a KSLogoutEvent is posted on the default EventBus
        // for its subscribers.
        SSOManager.clearData(context)
        EventBus.getDefault().post(KSLogoutEvent())
    }

    fun getLoopPinCountLimit(context: Context): Int {
        // Outside the SDK the limit comes from preferences; inside it, from the brand pin limit,
        // falling back to 2 when the config or its pin limit is missing.
        return if (!isFromSdk) {
            SharedPrefUtils.getLoopPinCountPreference(context)
        } else {
            brandConfigs?.pinLimit?.loop ?: 2
        }
    }

    fun getVideoPinCountLimit(context: Context): Int {
        return if (!isFromSdk) {
            SharedPrefUtils.getPinCountPreference(context)
        } else {
            // Same source split as the loop limit, but using the loopVideos entry and the video
            // pin preference.
            brandConfigs?.pinLimit?.loopVideos ?: 2
        }
    }

    fun isLoggedIn(context: Context): Boolean {
        // TextUtils.isEmpty treats both null and "" as empty, so a missing preference and a blank
        // one both count as logged out.
        val user = SharedPrefUtils.getStringPreference(context, "genu_user")
        return !TextUtils.isEmpty(user)
    }

    fun mobileConfigs(): MobileConfigsModel {
        // Returns a fresh default model on each call when nothing is stored, so changes made to
        // that returned object are not kept.
        return brandConfigs?.mobileConfigs ?: MobileConfigsModel()
    }

    fun updateBrandConfigs(brandConfigModel: BrandConfigModel) {
        this.brandConfigs = brandConfigModel
        val mobileConfigs = if (brandConfigModel != null) brandConfigModel.mobileConfigs else null
        // With mute/unmute taps, a looping feed's repeat count above 0 is set to 0 and autoplay is
        // forced to ALWAYS. These edits change the stored model, so later mobileConfigs() reads
        // return the adjusted values.
        if (mobileConfigs != null && mobileConfigs.tapBehavior == TapBehaviorType.MUTE_UNMUTE.value) {
            if (mobileConfigs.feedVideoPlay.type == FeedPlayType.LOOP.value && mobileConfigs.feedVideoPlay.repeatVideo > 0) {
                mobileConfigs.feedVideoPlay.repeatVideo = 0
            }
            if (mobileConfigs.videoAutoplay.type != FeedAutoplayType.ALWAYS.value) {
                mobileConfigs.videoAutoplay.type = FeedAutoplayType.ALWAYS.value
            }
        }

        val currMobileConfigs = brandConfigModel!!.mobileConfigs
        // Audio status is only ever set to MUTED here; when isStartWithSound is true, the current
        // audio status is left as it was.
        if (currMobileConfigs == null || !currMobileConfigs.isStartWithSound) {
            GenuinAudioManager.setCurrentAudioStatus(FeedAudioStatus.MUTED)
        }

        // if brand colors exist then override the defaults
        val brandColors = brandConfigs?.brandColors
        val primaryColor: BrandColorsModel.PrimaryColorModel? = brandColors?.primary
        val secondaryColor: BrandColorsModel.SecondaryColorModel? = brandColors?.secondary
        val tertiaryColor: BrandColorsModel.TertiaryColorModel? = brandColors?.tertiary

        // Each color group is applied only when present, and a missing single shade falls back to
        // its default literal. An absent group keeps whatever values it already held, including
        // ones set by an earlier updateBrandConfigs call.
        primaryColor?.let {
            primaryMainColor = it.primary ?: "#0645FF"
            primary100Color = it.primary100 ?: "#E6ECFF"
            primary200Color = it.primary200 ?: "#CDDAFF"
            primary300Color = it.primary300 ?: "#83A2FF"
            primary400Color = it.primary400 ?: "#517DFF"
            primary600Color = it.primary600 ?: "#0430B3"
            primary700Color = it.primary700 ?: "#032380"
        }

        secondaryColor?.let {
            secondaryMainColor =  it.secondary ?: "#111111"
            secondary300Color = it.secondary300 ?: "#707070"
            secondary400Color = it.secondary400 ?: "#414141"
            secondary600Color = it.secondary600 ?: "#0E0E0E"
        }

        tertiaryColor?.let {
            tertiaryMainColor = it.tertiary ?: "#949494"
            tertiary100Color = it.tertiary100 ?: "#FAFAFA"
            tertiary200Color = it.tertiary200 ?: "#F4F4F4"
            tertiary300Color = it.tertiary300 ?: "#D4D4D4"
            tertiary400Color = it.tertiary400 ?: "#B4B4B4"
        }
    }

    fun updateDevice(context: Context) {
        // Device updates are sent only for logged-in users, as decided by isLoggedIn.
        if (isLoggedIn(context)) {
            DeviceViewModel.getInstance().callUpdateDevice(context)
        }
    }
}
