/*
 * Gson model of a brand's settings as parsed from JSON, with helper methods that read the popups
 * nested in mobileConfigs. The is...Enabled methods return false, and the ...Counter methods
 * return -1, whenever mobileConfigs, the popup or its value is missing, so callers get a plain
 * non-null result. idleTimeDuration scales the idle popup's popupAfter by 1000 and yields 0 when
 * it is absent.
 */
package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BrandConfigModel {
    @Expose
    @SerializedName("brand_id")
    var brandId: Int? = null
    @Expose
    @SerializedName("name")
    var name: String? = null
    @Expose
    @SerializedName("subdomain")
    var subdomain: String? = null
    @Expose
    @SerializedName("logo")
    var logo: String? = null
    @Expose
    @SerializedName("reactions")
    var reactions: DynamicReactionModel? = null
    @Expose
    @SerializedName("show_become_creator")
    var showBecomeCreator: Boolean = false
    @Expose
    @SerializedName("comment_type")
    var commentType: BrandCommentTypeModel? = null
    @Expose
    @SerializedName("camera_enabled")
    var cameraEnabled: Boolean = false
    @Expose
    @SerializedName("created_at")
    var createdAt: Long? = null
    @Expose
    @SerializedName("brand_colors")
    var brandColors: BrandColorsModel? = null
    @Expose
    @SerializedName("brand_web_logo")
    var brandWebLogo: String? = null
    @Expose
    @SerializedName("fonts_config")
    var fontConfig: FontsConfigModel? = null
    @Expose
    @SerializedName("favicon")
    var favicon: String? = null
    @Expose
    @SerializedName("slogan")
    var slogan: Slogan? = null
    @Expose
    @SerializedName("social_login")
    var socialLogin: SocialLogin? = null
    @Expose
    @SerializedName("is_interruption_disabled")
    var isInterruptionDisabled = false
    @Expose
    @SerializedName("mobile_configs")
    var mobileConfigs: MobileConfigsModel? = null
    @Expose
    @SerializedName("ad_configs")
    var adConfigs: BrandAdConfigsModel? = null
    /**
     * Starts as an empty PinLimitModel rather than null, and Gson keeps this default when the key
     * is missing; an explicit JSON null would still overwrite it.
     */
    @Expose
    @SerializedName("pin_limit")
    var pinLimit: PinLimitModel = PinLimitModel()
    /**
     * Raw string from the JSON, empty when the key is absent; nothing here maps it to an enum.
     */
    @Expose
    @SerializedName("environment")
    var environment: String = ""
    @Expose
    @SerializedName("guidelines")
    var guidelines: ArrayList<GuideLineModel>? = null

    fun isLoginSignupInterruptionEnabled(): Boolean {
        return if (mobileConfigs == null || mobileConfigs?.loginSignupPopup == null) {
            false
        } else mobileConfigs?.loginSignupPopup?.enable ?: false
    }

    fun isIdleTimeInterruptionEnabled(): Boolean {
        // The !! follows a null check on mobileConfigs in the same short-circuit condition, so it
        // runs only when that first test was false.
        return if (mobileConfigs == null || mobileConfigs!!.idleTimeInterruption == null) {
            false
        } else mobileConfigs?.idleTimeInterruption?.enable ?: false
    }

    fun isUserNameInterruptionEnabled(): Boolean {
        return if (mobileConfigs == null || mobileConfigs?.usernamePopup == null) {
            false
        } else mobileConfigs?.usernamePopup?.enable ?: false

    }

    fun isCompleteProfileInterruptionEnabled(): Boolean {
        return if (mobileConfigs == null || mobileConfigs?.completeProfilePopup == null) {
            false
        } else mobileConfigs?.completeProfilePopup?.enable ?: false

    }

    fun isInterestSelectionInterruptionEnabled(): Boolean {
        return if (mobileConfigs == null || mobileConfigs?.interestSelectionPopup == null) {
            false
        } else mobileConfigs?.interestSelectionPopup?.enable ?: false

    }

    /**
     * Returns -1 when there is no config, which keeps a missing popup distinct from a configured
     * popupAfter of 0.
     */
    fun loginSignupInterruptionCounter(): Int {
        return if (mobileConfigs == null || mobileConfigs?.loginSignupPopup == null) {
            -1
        } else mobileConfigs?.loginSignupPopup?.popupAfter ?: -1
    }

    fun userNameInterruptionCounter(): Int {
        return if (mobileConfigs == null || mobileConfigs?.usernamePopup == null) {
            -1
        } else mobileConfigs?.usernamePopup?.popupAfter ?: -1
    }

    fun completeProfileInterruptionCounter(): Int {
        return if (mobileConfigs == null || mobileConfigs?.completeProfilePopup == null) {
            -1
        } else mobileConfigs?.completeProfilePopup?.popupAfter ?: -1
    }

    fun interestSelectionInterruptionCounter(): Int {
        // Uses the same !!-after-null-check pattern as isIdleTimeInterruptionEnabled.
        return if (mobileConfigs == null || mobileConfigs!!.interestSelectionPopup == null) {
            -1
        } else mobileConfigs?.interestSelectionPopup?.popupAfter ?: -1
    }

    /**
     * Unlike the counters, a missing idle config yields 0 rather than -1; otherwise the result is
     * popupAfter scaled by 1000, so 45 gives 45000.
     */
    fun idleTimeDuration(): Long {
        val interval: Int = if (mobileConfigs == null || mobileConfigs?.idleTimeInterruption == null) {
            0
        } else mobileConfigs?.idleTimeInterruption?.popupAfter ?: 0
        // The value is converted to Long before multiplying so that large values do not overflow
        // Int; for example, 3,000,000 times 1000 exceeds Int.MAX_VALUE.
        return interval.toLong() * 1000
    }
}
