package com.lanmedor.sdk.ui.activity

/** Called by Utility.manageVoiceGeneratedNotificationClick once the profile is opened: the deep-link screen is done. */
class VoiceGeneratedCallback(private val activity: DeepLinkActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
