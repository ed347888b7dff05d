package com.lanmedor.sdk.data.viewmodel

import android.content.Context
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.data.model.BrandModel

/** Personal vs brand profile of the signed-in user. */
object SwitchProfileManager {
    /** The brand the user acts as (a brand's system user), or null when acting as themselves. */
    @JvmStatic
    fun isCurrentUserBrandProfile(context: Context): BrandModel? {
        val user = Utility.getCurrentUserObject(context, "")
        return if (user.isBrandSystemUser) user.brand else null
    }
}
