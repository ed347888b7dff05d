/*
 * Gathers stateless helpers plus three pieces of shared process state: the last accepted click
 * time for the double-tap guard, a map of welcome loops by community id, and lazily created
 * database access. Current-user data is read from shared preferences. Network calls go through
 * BaseAPIService with JSON bodies from getRequestBody, and analytics go through one sendEvent path
 * that swallows its own errors. clearLocalData and clearDataAndGoToLogin tie these together at
 * logout.
 */
package com.lanmedor.sdk.common

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.telephony.PhoneNumberUtils
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.TypefaceSpan
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.lanmedor.URLConstants
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.local.db.QueryDataHelper
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MemberInfoModel
import com.lanmedor.sdk.data.model.MembersModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.SettingsModel
import com.lanmedor.sdk.data.model.UTMSourceModel
import com.lanmedor.sdk.data.model.UserModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.SSOManager
import com.lanmedor.sdk.ui.activity.CameraNewActivity
import com.lanmedor.sdk.ui.activity.CommunityDetailsActivity
import com.lanmedor.sdk.ui.activity.LoopDetailsActivity
import com.lanmedor.sdk.ui.activity.SearchNewActivity
import com.lanmedor.sdk.ui.activity.ViewProfileActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

/** Helpers used all over the SDK: logging, network, sizes, formatting, messages, links, sharing, current user. */
object Utility {

    /**
     * Tag for error, response and exception logs; showLog uses the caller's tag instead.
     */
    private const val TAG = "GenuinSDK"
    private const val MULTIPLE_CLICK_INTERVAL = 1000L
    /**
     * One timestamp for the whole process, so a click anywhere blocks clicks everywhere for the
     * interval.
     */
    private var lastClickTime = 0L
    /**
     * Keyed by community id in insertion order; getWelcomeLoops hands out this same map, not a
     * copy.
     */
    private val welcomeLoops = LinkedHashMap<String, WelcomeLoopModel>()

    // ---------- logging ----------

    fun showLog(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun printErrorLog(message: String) {
        Log.e(TAG, message)
    }

    fun printResponseLog(response: String) {
        Log.d(TAG, "response: $response")
    }

    fun showLogException(e: Exception) {
        Log.e(TAG, e.message ?: e.toString(), e)
    }

    // ---------- device, network, sizes ----------

    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // The capability check runs first; when it says no, the deprecated NetworkInfo check still
        // decides.
        if (cm.getNetworkCapabilities(cm.activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) return true
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    /** True when called again within a second of the previous accepted click (double-tap guard). */
    fun isMultipleTimeClicked(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // A rejected click does not move lastClickTime: taps at t, t+600 and t+1100 ms give false,
        // true, false.
        if (now - lastClickTime < MULTIPLE_CLICK_INTERVAL) return true
        lastClickTime = now
        return false
    }

    fun dpToPx(dp: Float, context: Context?): Float {
        // Without a context the system display metrics are used; e.g. 8dp at density 3 gives 24px.
        val metrics = context?.resources?.displayMetrics ?: android.content.res.Resources.getSystem().displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
    }

    /** [width, height] of the screen in pixels. */
    fun getScreenWidthHeight(activity: Activity?): IntArray {
        val metrics: DisplayMetrics = activity?.resources?.displayMetrics
            ?: android.content.res.Resources.getSystem().displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    fun getStatusBarHeight(context: Context?): Int {
        val resources = context?.resources ?: return 0
        // Reads the platform's status bar dimension; the result is 0 when the resource is missing
        // or there is no context.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Empty string when there is no activity.
     */
    fun getDeviceId(activity: Activity?): String =
        activity?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) } ?: ""

    fun vibrateDevice(activity: FragmentActivity?) {
        // Vibrates for 50 ms; returns quietly when there is no activity or no vibrator.
        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(50)
        }
    }

    fun hideKeyboard(activity: Activity) {
        // With nothing focused, a new unattached view provides the token.
        val view = activity.currentFocus ?: View(activity)
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun changeWindowStatusBarColor(activity: FragmentActivity?, colorRes: Int) {
        // A null activity or window skips the assignment.
        activity?.window?.statusBarColor = ContextCompat.getColor(activity ?: return, colorRes)
    }

    /** Class name of the activity on top of this app's task. */
    fun getTopActivity(activity: FragmentActivity): String? {
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        // Looks only at the first of this app's tasks; null when there is none.
        return am.appTasks.firstOrNull()?.taskInfo?.topActivity?.className
    }

    // ---------- formatting ----------

    /** 999 -> "999", 1200 -> "1.2K", 2_500_000 -> "2.5M", 1_000_000_000 -> "1B". */
    fun formatNumber(count: Long): String {
        // Values are cut, not rounded, to one decimal: 1999 -> 1.999 -> floor(19.99)/10 = 1.9 ->
        // "1.9K", and 999999 gives "999.9K", not "1M". Past T the value keeps growing: 10^15 gives
        // "1000T".
        if (count < 1000) return count.toString()
        val units = arrayOf("K", "M", "B", "T")
        var value = count.toDouble()
        var unit = -1
        while (value >= 1000 && unit < units.size - 1) {
            value /= 1000
            unit++
        }
        val rounded = Math.floor(value * 10) / 10
        return DecimalFormat("0.#").format(rounded) + units[unit]
    }

    /** Seconds as "mm:ss" (75 -> "01:15"). */
    fun formatMinutesSeconds(seconds: Int): String =
        String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)

    /** Wallet balance with thousands separators and no trailing zero decimals (1234.5 -> "1,234.5"). */
    fun formatBalance(balance: Double): String = DecimalFormat("#,##0.##").format(balance)

    /** Relative time of an epoch (seconds or millis): "now", "5m", "3h", "2d", else "d MMM yyyy". */
    fun timeFormat(epoch: Long): String {
        // Values below 10^11 are read as seconds and scaled to millis. A future time gives a
        // negative difference and shows "now"; 90 seconds ago gives "1m".
        val millis = if (epoch < 100_000_000_000L) epoch * 1000 else epoch
        val diff = (System.currentTimeMillis() - millis) / 1000
        return when {
            diff < 60 -> "now"
            diff < 3600 -> "${diff / 60}m"
            diff < 86400 -> "${diff / 3600}h"
            diff < 7 * 86400 -> "${diff / 86400}d"
            else -> SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(Date(millis))
        }
    }

    fun getFormattedNumber(activity: Activity, phone: String?): String {
        if (phone.isNullOrEmpty()) return ""
        // Formats for the country of the device's first locale; when PhoneNumberUtils returns
        // null, the number is shown as given.
        val country = activity.resources.configuration.locales[0].country
        return PhoneNumberUtils.formatNumber(phone, country) ?: phone
    }

    /** Analytics content category of a content type name. */
    fun getContentType(type: String): String = when (type.lowercase(Locale.ENGLISH)) {
        "loop", "conversation" -> "loop"
        "video", "conversation_video", "post" -> "video"
        "community" -> "community"
        else -> type
    }

    /** Hashtags (#word) in a text, without the '#', each once. */
    fun getHashTagList(text: String?): JSONArray {
        val tags = JSONArray()
        if (text.isNullOrEmpty()) return tags
        val seen = HashSet<String>()
        // \w takes letters, digits and '_', so "#fun_day!" yields "fun_day".
        val matcher = Pattern.compile("#(\\w+)").matcher(text)
        while (matcher.find()) {
            val tag = matcher.group(1) ?: continue
            // Duplicates are found ignoring case, and the first spelling is kept: "#Fun #fun"
            // gives ["Fun"].
            if (seen.add(tag.lowercase(Locale.ENGLISH))) tags.put(tag)
        }
        return tags
    }

    /** A new unique id for a locally created object of the given type. */
    fun getId(type: Any?): String = "${type}_${UUID.randomUUID()}"

    fun spansAppend(builder: SpannableStringBuilder, text: String?, flags: Int, span: TypefaceSpan?) {
        val start = builder.length
        builder.append(text ?: "")
        // The span covers only the appended text; a null text appends nothing, and the span then
        // covers an empty range.
        if (span != null) builder.setSpan(span, start, builder.length, flags)
    }

    /** Word that names the reaction gesture in texts ("spark"). */
    fun getReactToText(context: Context?): String = "spark"

    // ---------- request bodies ----------

    fun getRequestBody(json: String): RequestBody = json.toRequestBody("application/json; charset=utf-8".toMediaType())

    fun getDPRequestBody(file: File): RequestBody = file.asRequestBody("image/*".toMediaType())

    // ---------- current user ----------

    fun getLoggedInUserId(context: Context?): String = SharedPrefUtils.getStringPreference(context, "genu_user")

    /**
     * Reads the same "nick_name" preference as getCurrentUserNickName.
     */
    fun getLoggedInUserName(context: Context): String = SharedPrefUtils.getStringPreference(context, "nick_name")

    fun getCurrentUserNickName(context: Context): String = SharedPrefUtils.getStringPreference(context, "nick_name")

    fun getCurrentUserPhone(activity: Activity): String? = SharedPrefUtils.getStringPreference(activity, "phone")

    /**
     * Email comes from the parsed user object, while phone has its own preference.
     */
    fun getCurrentUserEmail(activity: Activity): String? = getCurrentUserObject(activity, "").email

    /**
     * Never returns null: no stored JSON, unparsable JSON or a null parse result all give an empty
     * UserModel.
     */
    fun getCurrentUserObject(context: Context?, unused: String): UserModel {
        val json = SharedPrefUtils.getStringPreference(context, "user_object")
        return try {
            if (TextUtils.isEmpty(json)) UserModel() else Gson().fromJson(json, UserModel::class.java) ?: UserModel()
        } catch (e: Exception) {
            showLogException(e)
            UserModel()
        }
    }

    /** A user who logged in before the SSO flow existed: logged in but without an access token. */
    fun isOldUser(context: Context): Boolean =
        SDKSettings.isLoggedIn(context) && TextUtils.isEmpty(SharedPrefUtils.getStringPreference(context, "gn-access-token"))

    /** Profile counts as complete when the user has a name and a profile picture. */
    fun isSDKProfileComplete(context: Activity): Boolean {
        val user = getCurrentUserObject(context, "")
        // Both name and profile image must be non-empty; the user object is parsed from
        // preferences on every call.
        return !TextUtils.isEmpty(user.name) && !TextUtils.isEmpty(user.profileImage)
    }

    fun isLoopAvailableForCurrentLoggedInUser(groupId: String?): Boolean {
        if (TextUtils.isEmpty(groupId)) return false
        // A loop counts as available when the local database has its details.
        return getDBHelper().getLoopDetailsByChatId(groupId!!) != null
    }

    /** Membership of the current user in a loop that the user made (owner role). */
    fun prepareMemberInfo(context: Activity?, loop: LoopsModel?): MemberInfoModel? {
        if (loop == null) return null
        // Any non-null loop gets a fresh member record with role "1".
        return MemberInfoModel().apply { role = "1" }
    }

    /**
     * Returns "brand" when the owner has a brand, otherwise an empty string, also for a null
     * owner.
     */
    fun getBrandStatus(owner: MembersModel?): String? = if (owner?.brand != null) "brand" else ""

    /** The app's local database, opened on first use if the application has not opened it yet. */
    fun getDBHelper(): QueryDataHelper = GenuInApplication.dbHelper
        ?: QueryDataHelper(GenuInApplication.appContext).also {
            // Opened once and stored on the application, so later calls reuse the same helper.
            it.openDatabase()
            GenuInApplication.dbHelper = it
        }

    /**
     * Callers get the live map and see later removals and clears.
     */
    fun getWelcomeLoops(): Map<String, WelcomeLoopModel> = welcomeLoops

    fun removeWelcomeLoop(communityId: String) {
        welcomeLoops.remove(communityId)
    }

    /** Applies an edit-post response (description text and data) to the message shown in the feed. */
    fun updateMessageModelAfterEditPost(json: JSONObject?, messageModel: MessageModel?) {
        if (json == null || messageModel == null) return
        // Only keys present in the response change the message; description_data is stored as its
        // JSON text.
        if (json.has("description_text")) messageModel.descriptionText = json.optString("description_text")
        if (json.has("description_data")) messageModel.descriptionData = json.opt("description_data")?.toString()
    }

    // ---------- local data ----------

    /** Wipes this SDK's stored preferences, caches and the user's loops and messages in the local database after logout; the device's push token stays. */
    fun clearLocalData(context: Context) {
        // The push token is read before the wipe and written back after it, so the token outlives
        // logout.
        val pushToken = SharedPrefUtils.getStringPreference(context, "firebase_token")
        SharedPrefUtils.clearPref(context)
        SharedPrefUtils.setStringPreference(context, "firebase_token", pushToken)
        // A separate preferences file is wiped as well.
        context.getSharedPreferences("template_close", Context.MODE_PRIVATE).edit().clear().apply()
        welcomeLoops.clear()
        // Local database user data and in-memory comment state are cleared, so the next user
        // starts empty.
        getDBHelper().clearUserData()
        CommentsManager.loopsModel = null
        CommentsManager.messageList.clear()
        try {
            // Deletes everything in the cache directory; a failure is logged, and the earlier
            // steps of logout stay done.
            context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        } catch (e: Exception) {
            showLogException(e)
        }
    }

    /** Logs out locally and goes back to the host app's launch screen. */
    fun clearDataAndGoToLogin(activity: Activity) {
        SSOManager.clearData(activity, true)
        // Without a launch intent, the method returns after clearing data and leaves the current
        // activity open.
        val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        // Starts a fresh task, so no SDK screen stays on the back stack.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(launch)
        activity.finish()
    }

    // ---------- toasts, snackbars, dialogs ----------

    fun showToast(context: Context?, message: String?) {
        // A null context or an empty message shows nothing.
        if (context == null || message.isNullOrEmpty()) return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showSimpleSnackBar(activity: FragmentActivity, message: String, isLong: Boolean) {
        val root = activity.findViewById<View>(android.R.id.content) ?: return
        // Attached to the activity's content view; nothing shows if that view is missing.
        Snackbar.make(root, message, if (isLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT).show()
    }

    fun showPostEditedSnackBar(activity: FragmentActivity?) {
        activity?.let { showSimpleSnackBar(it, "Post updated", false) }
    }

    fun showCustomSubscribeToast(activity: FragmentActivity?) {
        activity?.let { showSimpleSnackBar(it, "Subscribed", false) }
    }

    fun showDownloadCompleteSnackBar(activity: FragmentActivity?, isSuccess: Boolean, isLong: Boolean) {
        activity?.let { showSimpleSnackBar(it, if (isSuccess) "Video saved to gallery" else "Download failed", isLong) }
    }

    /** "Not interested" confirmation with the video thumbnail and an Undo action. */
    fun showNotInterestedSnackBar(activity: FragmentActivity?, thumbnailUrl: String?, onUndo: View.OnClickListener) {
        val root = activity?.findViewById<View>(android.R.id.content) ?: return
        val snackbar = Snackbar.make(root, activity.getString(R.string.fewer_videos_like_this), Snackbar.LENGTH_LONG)
        snackbar.setAction(R.string.undo, onUndo)
        if (!thumbnailUrl.isNullOrEmpty()) {
            // Takes the snackbar's first child as its content row; the thumbnail is inserted at
            // index 0, so it sits before the text.
            val content = (snackbar.view as ViewGroup).getChildAt(0) as ViewGroup   // the text and Undo, in a row
            val thumb = LayoutInflater.from(activity).inflate(R.layout.snackbar_thumbnail, content, false) as ImageView
            Glide.with(activity).load(thumbnailUrl).centerCrop().into(thumb)
            content.addView(thumb, 0)
        }
        snackbar.show()
    }

    /** Short "spark" toast near the given vertical position of the screen. */
    fun showReactionToast(activity: FragmentActivity?, yOffset: Int) {
        if (activity == null) return
        val toast = Toast.makeText(activity, "Sparked", Toast.LENGTH_SHORT)
        @Suppress("DEPRECATION")
        toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, yOffset)
        toast.show()
    }

    /** Shows the icon (mute/unmute/play/pause) in the centre icon view, then fades it out. */
    fun showTapIconToast(view: ImageView?, iconRes: Int) {
        if (view == null) return
        // Cancelling first stops an earlier fade whose end action would hide the new icon. The
        // icon then stays 600 ms and fades over 300 ms.
        view.animate().cancel()
        view.setImageResource(iconRes)
        view.alpha = 1f
        view.visibility = View.VISIBLE
        view.animate().alpha(0f).setStartDelay(600).setDuration(300)
            .withEndAction { view.visibility = View.GONE }.start()
    }

    fun clearTapIconAnimation(view: ImageView) {
        view.animate().cancel()
        // Stops any running fade and hides the icon at once.
        view.clearAnimation()
        view.visibility = View.GONE
    }

    fun showTwoOptionsDialog(
        context: Context, title: String, message: String, positiveText: String, negativeText: String,
        onPositive: () -> Unit, onNegative: (android.content.DialogInterface) -> Unit
    ) {
        // Cancelling the dialog, as well as the negative button, runs onNegative with the dialog.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText) { dialog, _ -> dialog.dismiss(); onPositive() }
            .setNegativeButton(negativeText) { dialog, _ -> dialog.dismiss(); onNegative(dialog) }
            .setOnCancelListener { onNegative(it) }
            .show()
    }

    /** Asks before leaving the app for the link of a video. */
    fun showLinkOpenDialog(activity: FragmentActivity?, message: MessageModel?) {
        val link = message?.clickableURL
        // Nothing happens without an activity or a link.
        if (activity == null || link.isNullOrEmpty()) return
        AlertDialog.Builder(activity)
            .setTitle("Open link?")
            .setMessage(link)
            .setPositiveButton("Open") { dialog, _ -> dialog.dismiss(); openNormalLink(activity, link) }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    // ---------- links and navigation ----------

    fun openNormalLink(activity: Context?, link: String?) {
        if (activity == null || link.isNullOrEmpty()) return
        val url = if (link.startsWith("http://") || link.startsWith("https://")) link else "https://$link"
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (activity !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showLogException(e)
        }
    }

    /** Opens a social profile link in its app when installed, else in the browser. */
    fun openSocialLink(activity: Context?, link: String?) {
        // Trims the link and opens it with ACTION_VIEW, leaving the choice of app to the system.
        openNormalLink(activity, link?.trim())
    }

    fun goToPrivacyPolicy(activity: Activity) {
        // Both legal pages are paths on the configured host.
        openNormalLink(activity, URLConstants.host() + "/privacy-policy")
    }

    fun goToTermsAndConditions(activity: Activity) {
        openNormalLink(activity, URLConstants.host() + "/terms")
    }

    fun openProfile(activity: FragmentActivity, member: MembersModel?) {
        // A null member or an empty user id opens nothing.
        if (member == null || TextUtils.isEmpty(member.userId)) return
        val intent = Intent(activity, ViewProfileActivity::class.java)
        intent.putExtra("userId", member.userId)
        intent.putExtra("userName", member.userName)
        // isBrand depends on whether brand is set, and the brand itself is passed along too.
        intent.putExtra("isBrand", member.brand != null)
        intent.putExtra("brand", member.brand)
        activity.startActivity(intent)
    }

    /** A mention is a member (open the profile), a link (open it) or a #hashtag/@name (search it). */
    fun handleMentionsClick(activity: FragmentActivity, mention: Any?) {
        // Strings starting with "http" are treated as links; any other string opens search with
        // the text as is, including its '#' or '@'.
        when (mention) {
            is MembersModel -> openProfile(activity, mention)
            is String -> if (mention.startsWith("http")) openNormalLink(activity, mention) else {
                val intent = Intent(activity, SearchNewActivity::class.java)
                intent.putExtra("search_text", mention)
                activity.startActivity(intent)
            }
            else -> Unit
        }
    }

    /** Opens the camera to post a reply video into a loop. */
    fun goToCameraForReply(
        activity: FragmentActivity?, loop: LoopsModel?, isQuestion: Boolean, settings: SettingsModel?,
        community: CommunityModel?, isWelcomeLoop: Boolean, screen: String
    ) {
        // Both an activity and a loop are required; the other extras may be null.
        if (activity == null || loop == null) return
        val intent = Intent(activity, CameraNewActivity::class.java)
        intent.putExtra("from", screen)
        intent.putExtra("chat_id", loop.chatId)
        intent.putExtra("loop", loop)
        intent.putExtra("settings", settings)
        intent.putExtra("community_id", community?.communityId)
        intent.putExtra("community_model", community)
        intent.putExtra("is_question", isQuestion)
        intent.putExtra("is_welcome_loop", isWelcomeLoop)
        activity.startActivity(intent)
    }

    /** AI loop notifications: loop generated/failed open the community, video ones open the loop. */
    fun callAINotificationHandle(activity: Activity, sourceId: String?, isLoopNotification: Boolean, callback: () -> Unit) {
        // A loop notification opens the community screen with sourceId as the community id;
        // otherwise sourceId is used as the loop's chat id.
        val intent = if (isLoopNotification) {
            Intent(activity, CommunityDetailsActivity::class.java).putExtra("community_id", sourceId)
        } else {
            Intent(activity, LoopDetailsActivity::class.java).putExtra("chat_id", sourceId)
        }
        activity.startActivity(intent)
        // callback runs right after startActivity, not when the opened screen closes.
        callback()
    }

    /** The user's AI avatar voice is ready: open the user's own profile. */
    fun manageVoiceGeneratedNotificationClick(activity: Activity, sourceId: String?, isFromFeed: Boolean, callback: () -> Unit) {
        val intent = Intent(activity, ViewProfileActivity::class.java)
        // Opens the profile of the logged-in user read from preferences.
        intent.putExtra("userId", getLoggedInUserId(activity))
        activity.startActivity(intent)
        callback()
    }

    /** Marks a push notification read on the server. */
    fun readNotification(activity: Activity, notificationId: String) {
        val body = JSONObject().put("notification_id", notificationId)
        BaseAPIService(activity, "notification/read", getRequestBody(body.toString()), true, object : ResponseListener {
            override fun onSuccess(response: String?) {}
            // Failures are only logged, and success needs no action.
            override fun onFailure(error: String?) {
                printErrorLog(error ?: "")
            }
        }, "POST", false)
    }

    // ---------- sharing ----------

    private fun share(context: Context?, text: String?) {
        // A null context or an empty text shares nothing.
        if (context == null || text.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        val chooser = Intent.createChooser(intent, null)
        // The chooser has no title; the flag is added for a non-activity context.
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    fun shareVideoLink(context: Context?, shareUrl: String?, messageId: String?, videoType: String, screen: String) {
        // The share event is recorded as soon as the chooser starts, whether or not the user goes
        // on to share.
        share(context, shareUrl)
        sendEvent("Video Shared", "content_id" to messageId, "content_category" to videoType, "event_record_screen" to screen)
    }

    fun shareLoopLink(activity: FragmentActivity?, shareUrl: String?, chatId: String?, screen: String) {
        share(activity, shareUrl)
        sendEvent("Loop Shared", "content_id" to chatId, "content_category" to "loop", "event_record_screen" to screen)
    }

    fun sendSMS(activity: Activity, shareUrl: String) {
        // smsto: with no number opens a messaging app with only the body filled in.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", shareUrl)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showLogException(e)
        }
    }

    // ---------- analytics ----------

    private fun sendEvent(event: String, vararg values: Pair<String, Any?>) {
        val map = HashMap<String?, Any?>()
        // The pairs become the property map; a repeated key keeps its last value.
        values.forEach { map[it.first] = it.second }
        try {
            // An exception from the analytics call is logged here, so callers never see it.
            GenuInApplication.getInstance().sendEventLogs(event, map)
        } catch (e: Exception) {
            showLogException(e)
        }
    }

    fun sendSegmentMoreOptionCancelClicked(screen: String) =
        sendEvent("More Options Cancel Clicked", "event_record_screen" to screen, "event_target_screen" to "none")

    fun sendSeekBarScrubStarted(screen: String) = sendEvent("Seek Bar Scrub Started", "event_record_screen" to screen)

    fun sendSeekBarScrubEnded(screen: String) = sendEvent("Seek Bar Scrub Ended", "event_record_screen" to screen)

    /**
     * ad_id is null when the message has no ad configuration.
     */
    fun logAdEvents(event: String, message: MessageModel?, screen: String) = sendEvent(
        event, "content_id" to message?.messageId, "ad_id" to message?.adConfigModel?.adId, "event_record_screen" to screen
    )

    fun sendDataDogLatencyLogs(name: String, latencyMillis: Long) {
        showLog("Latency", "$name: $latencyMillis ms")
        // Latency is logged locally and also sent as an analytics event named "Latency".
        sendEvent("Latency", "name" to name, "latency_ms" to latencyMillis)
    }

    /** Records the attribution of an incoming deep link. */
    fun dumpFirebaseEvent(activity: Activity, utm: UTMSourceModel) = sendEvent(
        "Deep Link Opened", "utm_source" to utm.utmSource, "utm_medium" to utm.utmMedium,
        "utm_campaign" to utm.utmCampaign, "action" to utm.action, "content_category" to utm.contentType,
        "slug" to utm.slug, "from_username" to utm.fromUsername
    )

    // ---------- ads ----------

    /** Fills the macros of an ad tag URL ([WIDTH], [HEIGHT], [CACHEBUSTER], [TIMESTAMP], [APP_BUNDLE], [DEVICE_ID]). */
    fun fetchMacros(activity: Activity?, url: String?, width: Int, height: Int): Uri? {
        // A null or empty url gives null.
        if (url.isNullOrEmpty()) return null
        // CACHEBUSTER is the current millis modulo 10^8, so it has at most eight digits; DEVICE_ID
        // comes from the "advertise_id" preference.
        val values = mapOf(
            "WIDTH" to width.toString(),
            "HEIGHT" to height.toString(),
            "CACHEBUSTER" to (System.currentTimeMillis() % 100_000_000).toString(),
            "TIMESTAMP" to System.currentTimeMillis().toString(),
            "APP_BUNDLE" to (activity?.packageName ?: ""),
            "DEVICE_ID" to SharedPrefUtils.getStringPreference(activity, "advertise_id")
        )
        var result: String = url
        for ((key, value) in values) {
            // Each macro is replaced in any of three forms, [KEY], %%KEY%% or {KEY}, ignoring
            // case, with the value URL-encoded; e.g. "w=[width]" with width 320 becomes "w=320".
            result = result.replace(Regex("\\[$key]|%%$key%%|\\{$key\\}", RegexOption.IGNORE_CASE), Uri.encode(value))
        }
        return Uri.parse(result)
    }

    // ---------- images ----------

    fun displayVideoThumb(activity: Activity, url: String, imageView: ImageView) {
        // Glide ties the load to the activity's lifecycle.
        Glide.with(activity).load(url).centerCrop().into(imageView)
    }

    @JvmStatic
    fun setMixLoaderIfBrand(view: LottieAnimationView) {
        // Tints the whole animation with the brand's main colour while keeping its alpha.
        view.setColorFilter(BEColorType.parsedColor(BEColorType.PRIMARY_MAIN.value), PorterDuff.Mode.SRC_ATOP)
    }

    /** Lottie animation of a ringing bell in the brand's main colour (subscribe button). */
    fun getJSONLottieForSubscribe(context: Activity?): String {
        val color = BEColorType.parsedColor(BEColorType.PRIMARY_MAIN.value)
        // Lottie takes colour channels as 0..1 fractions: a red channel of 255 gives 1.0, and 51
        // gives 0.2.
        val rgb = "[${Color.red(color) / 255f},${Color.green(color) / 255f},${Color.blue(color) / 255f},1]"
        // The computed colour is the only value inserted into this fixed animation JSON.
        return """{"v":"5.7.4","fr":30,"ip":0,"op":30,"w":48,"h":48,"layers":[{"ty":4,"ind":1,"ip":0,"op":30,"st":0,
"ks":{"o":{"a":0,"k":100},"p":{"a":0,"k":[24,24,0]},"a":{"a":0,"k":[0,0,0]},"s":{"a":0,"k":[100,100,100]},
"r":{"a":1,"k":[{"t":0,"s":[0]},{"t":8,"s":[20]},{"t":16,"s":[-20]},{"t":24,"s":[10]},{"t":30,"s":[0]}]}},
"shapes":[{"ty":"gr","it":[{"ty":"el","p":{"a":0,"k":[0,0]},"s":{"a":0,"k":[28,28]}},
{"ty":"fl","c":{"a":0,"k":$rgb},"o":{"a":0,"k":100}},{"ty":"tr","p":{"a":0,"k":[0,0]},"a":{"a":0,"k":[0,0]},
"s":{"a":0,"k":[100,100]},"r":{"a":0,"k":0},"o":{"a":0,"k":100}}]}]}]}"""
    }

    /** Draws a laid-out view into a bitmap (null when it has no size yet). */
    fun loadBitmapFromView(view: View): Bitmap? {
        // A view that has not been laid out has zero size and gives null instead of a bitmap.
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** Measures and draws the spark reaction layout (which may not be attached) into a bitmap; an empty pixel when there is nothing to draw. */
    fun loadReactionBitmap(layout: LinearLayout?): Bitmap {
        if (layout == null) return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        // A detached or unlaid-out layout is measured with no limits and laid out at its natural
        // size before drawing.
        if (layout.width <= 0 || layout.height <= 0) {
            val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            layout.measure(spec, spec)
            layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)
        }
        // Falls back to a 1x1 bitmap, so callers always receive a bitmap.
        return loadBitmapFromView(layout) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    /** The bitmap with all corners rounded by radiusDp, on a background colour, with a border of borderDp. */
    fun getRoundedCornerBitmap(context: Context, bitmap: Bitmap?, color: Int, radiusDp: Int, borderDp: Int): Bitmap? =
        roundCorners(context, bitmap, color, radiusDp, borderDp, false)

    /** Same as [getRoundedCornerBitmap] with only the top corners rounded. */
    fun getTopRoundedCornerBitmap(context: Context, bitmap: Bitmap, color: Int, radiusDp: Int, borderDp: Int): Bitmap? =
        roundCorners(context, bitmap, color, radiusDp, borderDp, true)

    private fun roundCorners(context: Context, bitmap: Bitmap?, color: Int, radiusDp: Int, borderDp: Int, topOnly: Boolean): Bitmap? {
        if (bitmap == null) return null
        val radius = dpToPx(radiusDp.toFloat(), context)
        val border = dpToPx(borderDp.toFloat(), context).toInt()
        // The output grows by the border on every side: a 100x100 bitmap with a 2dp border at
        // density 2 (4px) becomes 108x108.
        val w = bitmap.width + 2 * border
        val h = bitmap.height + 2 * border
        val output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val rect = RectF(0f, 0f, w.toFloat(), h.toFloat())
        paint.color = color
        canvas.drawRoundRect(rect, radius, radius, paint)
        // For top-only rounding, the lower half is filled square, which hides the curve of the
        // bottom corners.
        if (topOnly) canvas.drawRect(0f, h / 2f, w.toFloat(), h.toFloat(), paint)
        val inner = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val innerCanvas = Canvas(inner)
        val innerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val innerRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        // The picture's corners use the outer radius minus the border, so they follow the frame;
        // e.g. 16dp at density 2 is 32px, minus 4px gives 28px, and the radius never drops below
        // 0.
        val innerRadius = (radius - border).coerceAtLeast(0f)
        innerCanvas.drawRoundRect(innerRect, innerRadius, innerRadius, innerPaint)
        if (topOnly) innerCanvas.drawRect(0f, bitmap.height / 2f, bitmap.width.toFloat(), bitmap.height.toFloat(), innerPaint)
        // The mask drawn first decides the shape: SRC_IN keeps the bitmap only where the mask was
        // painted.
        innerPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        innerCanvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), innerRect, innerPaint)
        // The picture is drawn offset by the border, so the coloured background shows as a frame
        // of that width.
        canvas.drawBitmap(inner, border.toFloat(), border.toFloat(), null)
        return output
    }
}

/** A community's welcome loop kept until it is published (chat id, published flag, last activity id). */
class WelcomeLoopModel(var chatId: String? = null, var isPublished: Boolean = false, var lastActivityId: String? = null)
