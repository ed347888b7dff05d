package com.lanmedor.sdk.common

import android.app.Activity
import androidx.fragment.app.FragmentManager

/** After the guest logged in from the interruption, runs the profile-completion steps that are due. */
class InterruptProfileCompletionManagerCompanionInterruptIfNecessaryClosure(
    private val context: Activity,
    private val childFragmentManager: FragmentManager,
    private val onDismiss: () -> Unit
) : KSLoginResultInterface {
    override fun onComplete() {
        if (!InterruptProfileCompletionManager.interruptIfNecessary(context, childFragmentManager, onDismiss)) onDismiss()
    }

    override fun onCancel() {
        onDismiss()
    }
}
