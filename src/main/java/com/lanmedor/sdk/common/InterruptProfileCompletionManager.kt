/*
 * Runs the onboarding interruptions as a fixed chain: sign-in when logged out, then interest
 * selection, username, and complete-profile. `interruptIfNecessary` is the entry point. It checks
 * the companion flag, and when a step applies it sets the flag and builds an instance whose `init`
 * shows the first pending step. Each dialog's completion callback then re-checks the later
 * `shouldShow*` predicates and opens the next step or calls `onDismiss`. The predicates read
 * `SDKSettings` flags and brand config switches, so they can be re-run at any time.
 * `nextInterruptionCounter` uses the same priority order.
 */
package com.lanmedor.sdk.common

import android.app.Activity
import android.text.TextUtils
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.databinding.BottomSheetSetUsernameBinding
import com.lanmedor.sdk.ui.fragment.BottomSheetCategorySelectionFragment
import com.lanmedor.sdk.ui.fragment.BottomSheetCompleteProfileFragment
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * Manages the interruption dialogs for onboarding and profile completion.
 *
 * Flow:
 * 1. InterestSelection → BottomSheetCategorySelectionFragment
 * 2. Username → Bottom sheet
 * 3. CompleteProfile → BottomSheetCompleteProfileFragment
 *
 * Each step checks if it's completed; if not, it triggers its dialog.
 * After completing a dialog, it checks for the next step.
 */
class InterruptProfileCompletionManager(
    val context: Activity,
    val childFragmentManager: FragmentManager,
    val onDismiss: () -> Unit
) {

    companion object {

        /**
         * Process-wide guard kept in the companion, so it holds across instances; the three
         * accessors below all read or write this one field.
         */
        @JvmField var isInterruptionFlowActive = false
        var interruptionFlowActive: Boolean get() = isInterruptionFlowActive; set(value) { isInterruptionFlowActive = value }
        fun isInterruptionFlowActive() = isInterruptionFlowActive
        @JvmName("setFlowActive") fun setInterruptionFlowActive(value: Boolean) { isInterruptionFlowActive = value }

        /**
         * Check if any profile completion interruption is needed.
         * If there is, start the flow. Returns true if a flow was started.
         */
        fun interruptIfNecessary(
            context: Activity,
            childFragmentManager: FragmentManager,
            onDismiss: () -> Unit
        ): Boolean {
            // While a flow is running, new requests are refused with false, so two chains are not
            // stacked on the same screen.
            if (isInterruptionFlowActive) return false
            // When logged out, only the login step can apply, and only if its brand switch is on;
            // this branch does not set `isInterruptionFlowActive` here.
            if (!SDKSettings.isLoggedIn(context)) {
                val brandConfigs = SDKSettings.brandConfigs
                if (brandConfigs != null && brandConfigs.isLoginSignupInterruptionEnabled()){
                    KSLoginFlow(
                        context,
                        InterruptProfileCompletionManagerCompanionInterruptIfNecessaryClosure(
                            context,
                            childFragmentManager,
                            onDismiss
                        ),
                        "feed", "", ""
                    )
                    return true
                }
                else{
                    return false
                }
            }
            // False when none of the three steps applies, e.g. topics done, nickname not flagged
            // generated and profile complete.
            if (!shouldShowInterestSelectionInterruption()
                && !shouldShowUserNameInterruption()
                && !shouldShowCompleteProfileInterruption(context)
            ) {
                return false
            }
            // Set before construction, because `init` shows a dialog immediately.
            isInterruptionFlowActive = true

            // The instance is not stored; the dialog listeners capture it and keep the chain
            // going.
            InterruptProfileCompletionManager(
                context,
                childFragmentManager,
                onDismiss
            )
            return true
        }

        /**
         * Get the interruption counter for the profile completion flow.
         * Uses the counter of the first active step.
         */
        fun nextInterruptionCounter(context: Activity): Int {
            // Uses the same priority as `init`: with topics pending and enabled, the interest
            // counter wins even if username is also pending; -1 means no step applies or no brand
            // config.
            val brandConfigs = SDKSettings.brandConfigs
            if (SDKSettings.isLoggedIn(context)) {
                return when {
                    shouldShowInterestSelectionInterruption() ->
                        brandConfigs?.interestSelectionInterruptionCounter() ?: -1
                    shouldShowUserNameInterruption() ->
                        brandConfigs?.userNameInterruptionCounter() ?: -1
                    shouldShowCompleteProfileInterruption(context) ->
                        brandConfigs?.completeProfileInterruptionCounter() ?: -1
                    else -> -1
                }
            } else {
                // Logged out, the login counter is used only when that interruption is enabled;
                // otherwise -1.
                return if(SDKSettings.brandConfigs?.isLoginSignupInterruptionEnabled() == true) {
                    brandConfigs?.loginSignupInterruptionCounter()?: -1
                } else -1
            }
        }

        fun getIdleInterruptionTime(): Long {
            val brandConfigs = SDKSettings.brandConfigs
            // 0 when brand configs are not loaded.
            return brandConfigs?.idleTimeDuration() ?: 0L
        }

        fun isIdleTimeInterruptionEnabled(): Boolean {
            return SDKSettings.brandConfigs?.isIdleTimeInterruptionEnabled() ?: false
        }

        fun shouldShowInterestSelectionInterruption(
        ): Boolean {
            // Pending until `isOnboardingTopicSelectionDone` is set, either by the interest sheet
            // below or from `onboarding_topics` after OTP login.
            return !SDKSettings.isOnboardingTopicSelectionDone &&
                    SDKSettings.brandConfigs?.isInterestSelectionInterruptionEnabled() == true
        }

        fun shouldShowUserNameInterruption(
        ): Boolean {
            // Applies while the nickname is flagged as generated and the brand switch is on.
            return SDKSettings.isUsernameGenerated &&
                    SDKSettings.brandConfigs?.isUserNameInterruptionEnabled() == true
        }

        fun shouldShowCompleteProfileInterruption(
            context: Activity
        ): Boolean {
            return !Utility.isSDKProfileComplete(context) &&
                    SDKSettings.brandConfigs?.isCompleteProfileInterruptionEnabled() == true
        }
    }

    // --- Username dialog state ---
    private var usernameCheckCall: BaseAPIService? = null

    init {
        // Only the first pending step is shown here; the later steps are opened from completion
        // callbacks, keeping the order interest, username, profile.
        if (shouldShowInterestSelectionInterruption()) {
            showInterestSelectionDialog()
        } else if (shouldShowUserNameInterruption()) {
            showUsernameDialog()
        } else if (shouldShowCompleteProfileInterruption(context)) {
            showCompleteProfileDialog()
        }
    }

    private fun showInterestSelectionDialog() {
        val bs = BottomSheetCategorySelectionFragment.newInstance()
        bs.show(childFragmentManager, "categorySelection")
        // On completion the flag is set locally, so the next predicate checks see the topic step
        // as done; a not-completed result ends the chain via `onDismiss` and skips the remaining
        // steps.
        bs.setOnComplete { completed ->

            if (completed) {
                SDKSettings.isOnboardingTopicSelectionDone = true
                if (shouldShowUserNameInterruption()) {
                    showUsernameDialog()
                }else if (shouldShowCompleteProfileInterruption(context)) {
                    showCompleteProfileDialog()
                } else {
                    onDismiss()
                }
            } else {
                onDismiss()
            }
        }
    }

    // -------- Username dialog --------

    private fun showUsernameDialog() {
        val binding = BottomSheetSetUsernameBinding.inflate(context.layoutInflater)
        val bottomSheetUsername = com.google.android.material.bottomsheet.BottomSheetDialog(
            context, R.style.AppBottomSheetDialogTheme
        )
        val currentUserName = Utility.getLoggedInUserName(context)

        val setError = InterruptProfileCompletionManagerSetUsernameResetClosure(binding)
        val setBtnState = InterruptProfileCompletionManagerSetUsernameSetAvailabilityClosure(setError, binding, this)

        // Shared mutable holder, starting empty, passed to the text watcher so it can keep state
        // across edits.
        val previouslySetUsername = AtomicReference<String?>("")

        binding.etUsername.setText(currentUserName)
        if (!TextUtils.isEmpty(currentUserName)) {
            // The counter shows length out of 25, e.g. a prefilled "rider_42" shows 8/25.
            binding.tvCounter.text = "${currentUserName.length}/25"
        }
        setBtnState(true)

        binding.etUsername.addTextChangedListener(
            InterruptProfileCompletionManagerSetUsernameClosure1x1(
                previouslySetUsername,
                this,
                binding,
                currentUserName,
                setError,
                setBtnState
            )
        )

        // Closing ends the chain; later steps such as complete-profile are not offered.
        binding.llCloseLayout.setOnClickListener {
            bottomSheetUsername.dismiss()
            onDismiss()
        }

        binding.btnContinue.setOnClickListener {
            // Needs more than 3 characters: "abc" does nothing, "abcd" sends a request.
            val isValid = (binding.etUsername.text?.length ?: 0) > 3
            if (isValid) {
                // Only success acts: it logs, dismisses and chains to complete-profile; on failure
                // the sheet stays open so the user can edit.
                val responseListener = { isSuccess: Boolean ->
                    if (isSuccess) {
                        val eventMap = HashMap<String, Any>()
                        eventMap["event_record_screen"] = "feed"
                        eventMap["event_target_screen"] = "none"
                        eventMap["user_name"] = binding.etUsername.text.toString().trim()
                        GenuInApplication.getInstance().sendEventLogs("KS Email Verify", eventMap)
                        bottomSheetUsername.dismiss()
                        if (shouldShowCompleteProfileInterruption(context)) {
                            showCompleteProfileDialog()
                        } else {
                            onDismiss()
                        }
                    }
                }
                callApiToEditProfile(binding.etUsername.text.toString().trim(), responseListener)
            }
        }

        // Back press or outside tap cancels the sheet and ends the chain.
        bottomSheetUsername.setOnCancelListener {
            onDismiss()
        }

        bottomSheetUsername.setOnCancelListener {
            onDismiss()
        }

        // Resizes the window for the keyboard so the input and button stay visible.
        bottomSheetUsername.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        bottomSheetUsername.setContentView(binding.root)
        // Must stay cancelable for the cancel listener to fire.
        bottomSheetUsername.setCancelable(true)
        bottomSheetUsername.show()
    }

    // Validates the nickname with the server, cancelling any check still in flight
    internal fun checkUsernameAvailability(nickname: String, onResult: (Boolean) -> Unit) {
        // The user id stored under "genu_user", which OTP login writes.
        val userId = SharedPrefUtils.getStringPreference(context, "genu_user")
        try {
            val params = JSONObject()
            params.put("nickname", nickname)
            params.put("user_id", userId)
            // The previous check is cancelled before a new one is built, so only the latest
            // nickname reports back; the field always holds the newest call.
            usernameCheckCall?.cancelCall()
            usernameCheckCall = BaseAPIService(
                context,
                "users/validate_nickname",
                Utility.getRequestBody(params.toString()),
                false,
                InterruptProfileCompletionManagerCheckUsernameAvailabilityClosure(onResult),
                "POST",
                false
            )
        } catch (e: Exception) {
            // On a thrown exception `onResult` is never invoked.
            Utility.showLogException(e)
        }
    }

    // Sends the new nickname to the profile update endpoint
    private fun callApiToEditProfile(nickname: String, onResult: (Boolean) -> Unit) {
        val userParams = JSONObject()
        // A nickname that trims to empty, e.g. four spaces passing the length check, adds no key,
        // so no request is sent and `onResult` never runs.
        if (!TextUtils.isEmpty(nickname)) {
            userParams.put("nickname", nickname)
        }
        if (userParams.length() > 0) {
            val requestParams = JSONObject()
            // Body has the shape {"user":{"nickname":...}}, sent as PATCH.
            requestParams.put("user", userParams)
            BaseAPIService(
                context,
                "users/update_user_profile",
                Utility.getRequestBody(requestParams.toString()),
                true,
                InterruptProfileCompletionManagerCallApiToEditProfileClosure(nickname, this, onResult),
                "PATCH",
                true
            )
        }
    }

    // -------- Complete Profile dialog --------

    private fun showCompleteProfileDialog() {
        // If showing the sheet throws, the error is only printed and neither `onDismiss` nor a
        // later step runs.
        try {
            val bs = BottomSheetCompleteProfileFragment.newInstance()
            bs.show(childFragmentManager, "completeProfileDialog")
            bs.setImageChangeListenerIfNeeded(InterruptProfileCompletionManagerCompleteProfileClosure())
            // The dismiss closure gets this manager, so it can reach its members.
            bs.setOnDismiss(InterruptProfileCompletionManagerCompleteProfileClosure2(this))
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
