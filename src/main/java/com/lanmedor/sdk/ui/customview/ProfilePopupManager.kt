/*
 * Popup under the logged-in user's avatar in the feed's top bar: it shows the user's picture, name
 * and @nickname (read from the stored "user_object"); a tap on it opens the user's profile.
 * updateUser() re-reads the stored user (after a profile change), show() opens it.
 */
package com.lanmedor.sdk.ui.customview

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lanmedor.lanmedor.JsonHelper
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.data.model.UserModel
import com.lanmedor.sdk.ui.activity.ViewProfileActivity

class ProfilePopupManager(private val activity: FragmentActivity, private val anchor: DisplayPictureView) {
    private val density = activity.resources.displayMetrics.density
    private val dpView = DisplayPictureView(activity)
    private val nameView = TextView(activity)
    private val nicknameView = TextView(activity)
    private var user: UserModel? = null
    private val popupWindow: PopupWindow

    init {
        val pad = (12 * density).toInt()
        val texts = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, 0, 0, 0)
            addView(nameView)
            addView(nicknameView)
        }
        nameView.setTypeface(nameView.typeface, Typeface.BOLD)
        nameView.setTextColor(BEColorType.parsedColor(BEColorType.SECONDARY_MAIN.value))
        nicknameView.setTextColor(BEColorType.parsedColor(BEColorType.TERTIARY_MAIN.value))
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 12 * density
            }
            val size = (40 * density).toInt()
            addView(dpView, LinearLayout.LayoutParams(size, size))
            addView(texts)
            setOnClickListener { openProfile() }
        }
        popupWindow = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true
            elevation = 8 * density
        }
        updateUser()
    }

    fun updateUser() {
        val json = SharedPrefUtils.getStringPreference(activity, "user_object")
        user = if (json.isNullOrEmpty()) null else JsonHelper.fromJson(json, UserModel::class.java)
        val current = user ?: return
        dpView.setDpWithImage(activity, current.isAvatar == true, current.profileImage, current.profileImage, false)
        nameView.text = current.name.orEmpty()
        nicknameView.text = if (current.nickname.isNullOrEmpty()) "" else "@" + current.nickname
    }

    fun show() {
        if (activity.isFinishing || activity.isDestroyed || popupWindow.isShowing || user == null) return
        popupWindow.showAsDropDown(anchor)
    }

    private fun openProfile() {
        popupWindow.dismiss()
        val intent = Intent(activity, ViewProfileActivity::class.java)
        intent.putExtra("userId", user?.userId)
        activity.startActivity(intent)
    }
}
