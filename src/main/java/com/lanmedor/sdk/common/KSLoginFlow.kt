/*
 * Runs the guest login sheet as a two-step flow. The constructor builds and shows a bottom sheet,
 * onContinue decides whether the input is an email or a phone number, and sendOtp asks the server
 * for a code and swaps to the code step. verifyOtp then sends the code with the same identifier.
 * The instance stays subscribed to EventBus while the sheet is open, so a login finished elsewhere
 * also closes it; cancelling unregisters it and reports onCancel. The companion shows a separate
 * guidelines sheet whose acceptance event also reaches onLoginEvent.
 */
package com.lanmedor.sdk.common

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.enums.LoginProvider
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.eventbus.KSLoginFlowEvent
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.adapter.GuideLineBottomSheetAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * Login / sign-up sheet for a guest who tries a locked action (spark, report, post ...): the
 * guest enters an email or phone number, receives a one-time code and enters it; the code is
 * verified by [KSLoginFlowCallApiToVerifyOtpClosure2], which stores the user, posts
 * [KSLoginFlowEvent] and calls [listener]. Closing the sheet calls listener.onCancel().
 */
class KSLoginFlow(
    activity: Activity,
    val listener: KSLoginResultInterface,
    val sourceScreen: String,
    val action: String,
    val model: Any?
) {
    /**
     * Convenience form for callers with only a success lambda: a null activity throws at once, and
     * cancelling reports nothing.
     */
    constructor(activity: Activity?, onComplete: () -> Unit, sourceScreen: String, action: String, model: Any?) : this(
        activity!!,
        object : KSLoginResultInterface {
            override fun onComplete() = onComplete()
            override fun onCancel() {}
        },
        sourceScreen, action, model
    )

    val context: Context = activity
    val dialog: Dialog = BottomSheetDialog(activity)
    val binding = LoginBinding(activity)
    /**
     * Set by the last Continue; requestJson and the analytics value read it, so it must be chosen
     * before sendOtp runs.
     */
    var loginProvider: LoginProvider = LoginProvider.EMAIL
    var email: String = ""
    var phoneNumber: String = ""

    /** Background of the code boxes when the code was wrong. */
    val otpItemBackground: Drawable = GradientDrawable().apply {
        setStroke(2, Color.RED)
        cornerRadius = Utility.dpToPx(8f, activity)
    }
    private val otpNormalBackground: Drawable = GradientDrawable().apply {
        setStroke(2, Color.GRAY)
        cornerRadius = Utility.dpToPx(8f, activity)
    }
    /**
     * Set once a code goes out for checking and never reset in this class; from then on
     * onLoginEvent ignores plain login events.
     */
    private var verifying = false

    init {
        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        binding.btnContinue.setOnClickListener { onContinue() }
        binding.btnVerify.setOnClickListener { verifyOtp() }
        // Any edit of the code clears the wrong-code state that verifyOtp set.
        binding.otpView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                binding.txtInvalidOtpError.visibility = View.GONE
                binding.otpView.setItemBackground(otpNormalBackground)
            }
        })
        binding.otpView.setItemBackground(otpNormalBackground)
        // The cancel listener fires on back press or an outside tap, not on the dismiss() call in
        // onLoginEvent, so a completed login never also reports onCancel.
        dialog.setContentView(binding.root)
        dialog.setOnCancelListener {
            sendEventLogs("KS Login Cancelled", loginProvider.value)
            EventBus.getDefault().unregister(this)
            listener.onCancel()
        }
        // The sheet appears as soon as the object is created; callers need nothing else to start
        // the flow.
        dialog.show()
        sendEventLogs("KS Login Viewed", "")
    }

    /**
     * Login finished elsewhere (e.g. SSO auto-login) while the sheet is open, or the guidelines
     * asked for after this flow's login were accepted.
     */
    @Subscribe
    fun onLoginEvent(event: KSLoginFlowEvent) {
        // Passes only events with isLogin set, and once verifying is true it also requires
        // isBrandGuidelineAccept. Example: a plain login event during verification returns here,
        // while the guidelines event posted with both flags closes the sheet and calls onComplete.
        if (!event.isLogin || (verifying && !event.isBrandGuidelineAccept)) return
        // Unregistering before dismissing means no later event can call onComplete a second time
        // for this flow.
        EventBus.getDefault().unregister(this)
        dialog.dismiss()
        listener.onComplete()
    }

    private fun onContinue() {
        val input = binding.etEmailPhone.text?.toString()?.trim() ?: ""
        when {
            // Email is tested first, so input that fits both patterns is treated as an email.
            Patterns.EMAIL_ADDRESS.matcher(input).matches() -> {
                loginProvider = LoginProvider.EMAIL
                email = input
            }
            Patterns.PHONE.matcher(input).matches() -> {
                loginProvider = LoginProvider.PHONE
                // Spaces, parentheses and hyphens are stripped, so "12 (34) 56-78" becomes
                // "12345678"; a leading '+' is kept.
                phoneNumber = input.replace(Regex("[\\s()-]"), "")
            }
            else -> {
                // Neither pattern matched: the error shows on the field and no request is sent.
                binding.etEmailPhone.error = context.getString(R.string.enter_valid_email_or_phone)
                return
            }
        }
        sendOtp()
    }

    private fun requestJson(): JSONObject = JSONObject().apply {
        // Exactly one identifier key is sent, chosen by loginProvider; verifyOtp adds "otp" to
        // this same body.
        if (loginProvider == LoginProvider.EMAIL) put("email", email) else put("phone", phoneNumber)
    }

    private fun sendOtp() {
        // On success the input step is hidden and the code step shows the destination. On failure
        // only a toast appears, and the input step stays for another try.
        BaseAPIService(context, "users/send_otp", Utility.getRequestBody(requestJson().toString()), false,
            object : ResponseListener {
                override fun onSuccess(response: String?) {
                    sendEventLogs("OTP Sent", loginProvider.value)
                    binding.stepInput.visibility = View.GONE
                    binding.stepOtp.visibility = View.VISIBLE
                    binding.tvOtpSentTo.text = context.getString(R.string.enter_code_sent_to, if (loginProvider == LoginProvider.EMAIL) email else phoneNumber)
                    binding.otpView.requestFocus()
                }

                override fun onFailure(error: String?) {
                    Utility.showToast(context, error)
                }
            }, "POST", true)
    }

    private fun verifyOtp() {
        val otp = binding.otpView.text?.toString()?.trim() ?: ""
        // Only a too-short code is rejected locally, e.g. "123" against OTP_LENGTH 4; a longer
        // code still goes to the server.
        if (otp.length < OTP_LENGTH) {
            binding.otpView.setItemBackground(otpItemBackground)
            binding.txtInvalidOtpError.visibility = View.VISIBLE
            return
        }
        verifying = true
        // Makes sure the subscription is active before the request starts; the guard keeps a
        // second register call from failing.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // JSONObject.put returns the same object, so the body is the identifier plus "otp".
        val json = requestJson().put("otp", otp)
        // The verification response is handled by KSLoginFlowCallApiToVerifyOtpClosure2, which
        // receives this flow to act on.
        BaseAPIService(context, "users/verify_otp", Utility.getRequestBody(json.toString()), false,
            KSLoginFlowCallApiToVerifyOtpClosure2(this), "POST", true)
    }

    fun sendEventLogs(eventName: String, value: String) {
        // Every login event carries this screen name, the caller's sourceScreen and the provider
        // value; action is added only when non-empty.
        val map = HashMap<String?, Any?>()
        map["event_record_screen"] = "ks_login_signup"
        map["event_target_screen"] = sourceScreen
        map["login_provider"] = value
        if (!TextUtils.isEmpty(action)) map["action"] = action
        GenuInApplication.getInstance().sendEventLogs(eventName, map)
    }

    /** Views of the login sheet (bottom_sheet_ks_login): the email/phone step and the code step. */
    class LoginBinding(context: Context) {
        /**
         * Inflated without a parent; the dialog supplies one through setContentView.
         */
        val root: View = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_ks_login, null)
        val stepInput: View = root.findViewById(R.id.stepInput)
        val stepOtp: View = root.findViewById(R.id.stepOtp)
        val etEmailPhone: EditText = root.findViewById(R.id.etEmailPhone)
        val btnContinue: Button = root.findViewById(R.id.btnContinue)
        val tvOtpSentTo: TextView = root.findViewById(R.id.tvOtpSentTo)
        val otpView: OtpView = root.findViewById(R.id.otpView)
        val txtInvalidOtpError: TextView = root.findViewById(R.id.txtInvalidOtpError)
        val btnVerify: Button = root.findViewById(R.id.btnVerify)
    }

    /** The code entry field; its box background turns red on a wrong code. */
    class OtpView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
        /**
         * Replaces the whole view background; KSLoginFlow swaps its red and grey drawables in
         * through this method.
         */
        fun setItemBackground(drawable: Drawable?) {
            background = drawable
        }
    }

    companion object {
        private const val OTP_LENGTH = 4

        /**
         * Asks a logged-in user to accept the brand's community guidelines (listed from the brand's
         * configuration) and records the answer.
         */
        fun goToBrandGuidelines(context: Context) {
            // A finishing or destroyed activity can no longer show a dialog, so the sheet is
            // skipped; a non-activity context is not checked.
            if (context is Activity && (context.isFinishing || context.isDestroyed)) return
            val sheet = BottomSheetDialog(context)
            val view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_brand_guidelines, null)
            val list = view.findViewById<RecyclerView>(R.id.rvGuidelines)
            list.layoutManager = LinearLayoutManager(context)
            // With no brand configuration or no guidelines the list is empty, but the accept
            // button still works.
            list.adapter = GuideLineBottomSheetAdapter(SDKSettings.brandConfigs?.guidelines ?: ArrayList())
            view.findViewById<View>(R.id.btnAccept).setOnClickListener {
                // The sheet closes before the request is sent; if the request fails, a toast
                // appears and the sheet is not shown again here.
                sheet.dismiss()
                val body = JSONObject().put("brand_guidelines", true)
                BaseAPIService(context, "users/brand_guidelines", Utility.getRequestBody(body.toString()), true,
                    object : ResponseListener {
                        override fun onSuccess(response: String?) {
                            SDKSettings.isBrandGuidelinesAccept = true
                            val event = KSLoginFlowEvent()
                            event.setLogin(true)
                            // Both flags are set, so this event passes onLoginEvent even for a
                            // flow that is already verifying.
                            event.setBrandGuidelineAccept(true)
                            EventBus.getDefault().post(event)
                        }

                        override fun onFailure(error: String?) {
                            Utility.showToast(context, error)
                        }
                    }, "POST", true)
            }
            sheet.setContentView(view)
            // Opened fully expanded and not cancellable: back press and outside taps do nothing,
            // so only the accept button closes it.
            sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            sheet.setCancelable(false)
            sheet.show()
        }
    }
}
