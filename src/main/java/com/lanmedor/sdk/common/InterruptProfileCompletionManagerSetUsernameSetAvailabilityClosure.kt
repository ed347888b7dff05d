package com.lanmedor.sdk.common

import com.lanmedor.sdk.databinding.BottomSheetSetUsernameBinding

/** Enables the Continue button when the typed username may be used, and clears the error then. */
class InterruptProfileCompletionManagerSetUsernameSetAvailabilityClosure(
    private val setError: InterruptProfileCompletionManagerSetUsernameResetClosure,
    private val binding: BottomSheetSetUsernameBinding,
    private val manager: InterruptProfileCompletionManager
) : (Boolean) -> Unit {
    override fun invoke(available: Boolean) {
        binding.btnContinue.isEnabled = available
        binding.btnContinue.alpha = if (available) 1f else 0.5f
        if (available) setError(null)
    }
}
