/*
 * Popup under the logged-in user's avatar in the feed's top bar (layout popup_profile): it shows the
 * user's picture, name and @nickname (read from the stored "user_object"); a tap on them opens the
 * user's profile, Settings opens the account settings (the SDK's when SDKSettings.isFromSdk).
 * updateUser() re-reads the stored user (after a profile change), show() opens it.
 */
package com.lanmedor.sdk.ui.customview

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lanmedor.lanmedor.AccountSDKSettingsActivity
import com.lanmedor.lanmedor.JsonHelper
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.data.model.UserModel
import com.lanmedor.sdk.ui.activity.SettingsAccountActivity
import com.lanmedor.sdk.ui.activity.ViewProfileActivity

/**
 * The popup content is inflated once per manager, which also keeps the user read most recently.
 * show() stays a no-op until a stored user has been read.
 */
class ProfilePopupManager(private val activity: FragmentActivity, private val anchor: DisplayPictureView) {
    /**
     * Inflated with no parent, so the root's layout attributes are dropped and the PopupWindow's
     * WRAP_CONTENT size applies.
     */
    private val content: View = LayoutInflater.from(activity).inflate(R.layout.popup_profile, null)
    private val dpView: DisplayPictureView = content.findViewById(R.id.dpPopupUser)
    private val nameView: TextView = content.findViewById(R.id.tvPopupName)
    private val nicknameView: TextView = content.findViewById(R.id.tvPopupNickname)
    private var user: UserModel? = null
    private val popupWindow: PopupWindow

    init {
        // The text colours are set once here, not on each updateUser().
        nameView.setTextColor(BEColorType.parsedColor(BEColorType.SECONDARY_MAIN.value))
        nicknameView.setTextColor(BEColorType.parsedColor(BEColorType.TERTIARY_MAIN.value))
        content.findViewById<View>(R.id.llPopupProfile).setOnClickListener { openProfile() }
        content.findViewById<View>(R.id.tvPopupSettings).setOnClickListener { openSettings() }
        // The final true makes the window focusable, so it takes touches and the back key.
        // Together with isOutsideTouchable, a touch outside the window dismisses it.
        popupWindow = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true
            // 8dp converted to pixels: on a density-3.0 screen the elevation is 24px.
            elevation = 8 * activity.resources.displayMetrics.density
        }
        // Read at construction, so the first show() works without a separate updateUser() call.
        updateUser()
    }

    fun updateUser() {
        val json = SharedPrefUtils.getStringPreference(activity, "user_object")
        // A missing or empty stored JSON clears user, so show() then refuses to open. The early
        // return below leaves the views showing the previous user.
        user = if (json.isNullOrEmpty()) null else JsonHelper.fromJson(json, UserModel::class.java)
        val current = user ?: return
        // isAvatar is nullable and only an explicit true counts; null is passed as false.
        dpView.setDpWithImage(activity, current.isAvatar == true, current.profileImage, current.profileImage, false)
        nameView.text = current.name.orEmpty()
        // A nickname "abc" shows as "@abc"; a null or empty nickname shows nothing rather than a
        // bare "@".
        nicknameView.text = if (current.nickname.isNullOrEmpty()) "" else "@" + current.nickname
    }

    fun show() {
        // Skips a finishing or destroyed activity, where adding a window can throw
        // BadTokenException. Also skips a second show while the popup is open, and skips when no
        // user was read.
        if (activity.isFinishing || activity.isDestroyed || popupWindow.isShowing || user == null) return
        // Opens below the avatar anchor, lined up with its left edge.
        popupWindow.showAsDropDown(anchor)
    }

    private fun openProfile() {
        // Dismissed before navigating so the popup is gone when the user comes back.
        popupWindow.dismiss()
        val intent = Intent(activity, ViewProfileActivity::class.java)
        // Uses the user from the most recent updateUser(), not a fresh read of the stored JSON.
        intent.putExtra("userId", user?.userId)
        activity.startActivity(intent)
    }

    private fun openSettings() {
        popupWindow.dismiss()
        // SDKSettings.isFromSdk is checked at tap time, so the target follows its current value.
        activity.startActivity(Intent(activity, if (SDKSettings.isFromSdk) AccountSDKSettingsActivity::class.java else SettingsAccountActivity::class.java))
    }
}
