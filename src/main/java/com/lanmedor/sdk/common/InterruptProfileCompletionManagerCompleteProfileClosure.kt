package com.lanmedor.sdk.common

import com.lanmedor.sdk.data.eventbus.ProfileUpdateEvent
import org.greenrobot.eventbus.EventBus

/** The profile picture changed in the complete-profile sheet: screens showing the user refresh. */
class InterruptProfileCompletionManagerCompleteProfileClosure : () -> Unit {
    override fun invoke() {
        EventBus.getDefault().post(ProfileUpdateEvent())
    }
}
