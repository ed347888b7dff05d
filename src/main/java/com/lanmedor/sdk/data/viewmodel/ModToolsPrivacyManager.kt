package com.lanmedor.sdk.data.viewmodel

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.lanmedor.sdk.R
import com.lanmedor.sdk.data.model.ActionModel

/**
 * "Who can see this loop's profile", from the loop's moderation actions: the action of type
 * [WHO_CAN_SEE] with value "everyone" shows the globe and "Everyone", any other value (members
 * only) the link icon and "Unlisted". Without that action the loop is visible to everyone.
 */
object ModToolsPrivacyManager {
    const val WHO_CAN_SEE = "who_can_see_loop_profile"
    const val EVERYONE = "everyone"

    @JvmStatic
    @JvmOverloads
    fun setUIForWhoCanSeeLoopProfile(
        activity: FragmentActivity, modActions: ArrayList<ActionModel>?, ivPrivacy: ImageView,
        tvPrivacy: TextView, isEdit: Boolean = true
    ) {
        val everyone = visibility(modActions)?.equals(EVERYONE, true) ?: true
        ivPrivacy.setImageResource(if (everyone) R.drawable.ic_globe else R.drawable.ic_icon_link)
        tvPrivacy.text = activity.getString(if (everyone) R.string.everyone else R.string.unlisted)
    }

    /** The value of the who-can-see action ("type"/"value" in the action's JSON), or null. */
    private fun visibility(modActions: ArrayList<ActionModel>?): String? {
        val gson = Gson()
        for (action in modActions ?: return null) {
            val json = gson.toJsonTree(action).asJsonObject
            if (json.get("type")?.asString == WHO_CAN_SEE) return json.get("value")?.asString
        }
        return null
    }
}
