package com.lanmedor.sdk.common

import com.lanmedor.sdk.databinding.BottomSheetSetUsernameBinding

/** Shows an error on the username field, or clears it when null. */
class InterruptProfileCompletionManagerSetUsernameResetClosure(
    private val binding: BottomSheetSetUsernameBinding
) : (String?) -> Unit {
    override fun invoke(error: String?) {
        binding.etUsername.error = error
    }
}
