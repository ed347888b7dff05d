package com.lanmedor.sdk.common

/** The complete-profile sheet closed: the interruption flow ends. */
class InterruptProfileCompletionManagerCompleteProfileClosure2(
    private val manager: InterruptProfileCompletionManager
) : () -> Unit {
    override fun invoke() {
        manager.onDismiss()
    }
}
