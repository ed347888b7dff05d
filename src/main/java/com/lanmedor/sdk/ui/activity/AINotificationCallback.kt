package com.lanmedor.sdk.ui.activity

/** Called by Utility.callAINotificationHandle once the AI-loop notification's screen is opened: the deep-link screen is done. */
class AINotificationCallback(private val activity: DeepLinkActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
