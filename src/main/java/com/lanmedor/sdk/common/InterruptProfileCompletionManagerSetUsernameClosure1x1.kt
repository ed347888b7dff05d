/*
 * Checks the username typed in the set-username sheet as the user types. afterTextChanged compares
 * the trimmed text with the last one it handled, then applies the local rules. A name that passes
 * them is sent to the manager for a server check. The shared AtomicReference skips repeated text
 * and lets a late server answer see that the field has moved on.
 */
package com.lanmedor.sdk.common

import android.text.Editable
import android.text.TextWatcher
import com.lanmedor.sdk.databinding.BottomSheetSetUsernameBinding
import java.util.concurrent.atomic.AtomicReference

/**
 * Watches the username field: updates the counter, and checks each new name with the server
 * (names of 3 characters or fewer, or with other than letters, digits, '.' and '_', are refused at once).
 */
class InterruptProfileCompletionManagerSetUsernameClosure1x1(
    private val previouslySetUsername: AtomicReference<String?>,
    private val manager: InterruptProfileCompletionManager,
    private val binding: BottomSheetSetUsernameBinding,
    private val currentUserName: String?,
    private val setError: InterruptProfileCompletionManagerSetUsernameResetClosure,
    private val setBtnState: InterruptProfileCompletionManagerSetUsernameSetAvailabilityClosure
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val name = s?.toString()?.trim() ?: ""
        binding.tvCounter.text = "${name.length}/25"
        // Trimming makes "anna" and "anna " the same name, so a trailing space only updates the
        // counter and starts no new check.
        if (name == previouslySetUsername.get()) return
        previouslySetUsername.set(name)
        when {
            // The account's own current name is accepted before the length and character rules,
            // without asking the server.
            name == currentUserName -> setBtnState(true)
            name.length <= 3 -> {
                setBtnState(false)
                setError("Username must be at least 4 characters")
            }
            !name.matches(Regex("[A-Za-z0-9._]+")) -> {
                setBtnState(false)
                setError("Use only letters, numbers, '.' and '_'")
            }
            else -> {
                setBtnState(false)
                // The button stays off until the answer arrives, and an answer for a name that is
                // no longer the latest is dropped.
                manager.checkUsernameAvailability(name) { available ->
                    if (previouslySetUsername.get() != name) return@checkUsernameAvailability
                    setBtnState(available)
                    if (!available) setError("This username is taken")
                }
            }
        }
    }
}
