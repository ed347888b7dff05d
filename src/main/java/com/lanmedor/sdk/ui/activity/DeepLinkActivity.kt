/*
 * Routes incoming links, share-sheet content and notification taps to the app's screens, usually
 * finishing itself once it has handed off. onCreate turns share intents into typed extras, then
 * waits on brand configuration (SDK mode), forwards to SplashActivity when the app is not open, or
 * calls handleDeepLink. handleDeepLink splits the URI path; content links become a UTMSourceModel
 * that handleUtmSource resolves through fetchMetaData, and link-less intents go straight to
 * handleNotificationIntent, the dispatcher keyed on the "type" extra. Steps share state through
 * the static Constants.DEEP_LINK_* fields, which redirectIfLoggedIn packs into an intent and then
 * resets.
 */
package com.lanmedor.sdk.ui.activity

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lanmedor.auth.data.eventbus.DeepLinkEvent
import com.lanmedor.auth.ui.activity.SplashActivity
import com.lanmedor.lanmedor.EventPropertiesBuilder
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.lanmedor.TextFormatter
import com.lanmedor.lanmedor.URLConstants
import com.lanmedor.lanmedor.WindowStyleHelper
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Constants
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.common.RedirectToGalleryVideo
import com.lanmedor.sdk.common.ShareLinkManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.DeepLinkType
import com.lanmedor.sdk.core.enums.LogType
import com.lanmedor.sdk.core.enums.NotificationType
import com.lanmedor.sdk.core.enums.VideoConvType
import com.lanmedor.sdk.custommodules.richlinkpreview.RichPreview
import com.lanmedor.sdk.data.eventbus.BrandUpgradeEvent
import com.lanmedor.sdk.data.model.BrandModel
import com.lanmedor.sdk.data.model.UTMSourceModel
import com.lanmedor.sdk.data.model.UserModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.BrandListManager
import com.lanmedor.sdk.data.viewmodel.FormatUtils
import com.lanmedor.sdk.data.viewmodel.QuestionViewModel
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * An AppCompatActivity so it can start other screens, show dialogs and subscribe to EventBus. Many
 * paths end in finish(), so it stays on screen only while a request or dialog is pending.
 */
class DeepLinkActivity : AppCompatActivity() {
    companion object {
        /**
         * Used as the list index for the first path segment, as the enter and exit animation
         * resource and as the default role. Changing it would change all three.
         */
        const val ZERO = 0

        /**
         * Callable from Java without the Companion qualifier. It logs only links whose
         * utm_campaign is exactly "brand_claim"; other campaigns produce no event.
         */
        @JvmStatic
        fun sendBrandClaimEvent(utmSource: UTMSourceModel){
            try{
                if(utmSource!=null && utmSource.utmCampaign!=null && utmSource.utmCampaign == "brand_claim" ){
                    // Every UTM field goes into one JSONObject, nested under the single "utm_data"
                    // key, so the event payload has one entry rather than one per field.
                    val map = java.util.HashMap<String,Any?>()
                    val dict = JSONObject()
                    // JSONObject.put with a null value removes the key, so fields missing from the
                    // link are left out of the payload instead of appearing as null.
                    dict.put("utm_source",utmSource.utmSource)
                    dict.put("utm_medium",utmSource.utmMedium)
                    dict.put("utm_campaign",utmSource.utmCampaign)
                    dict.put("action",utmSource.action)
                    dict.put("from_username",utmSource.fromUsername)
                    dict.put("source_id",utmSource.sourceId)
                    dict.put("parent_id",utmSource.parentId)
                    dict.put("content_type",utmSource.contentType)
                    dict.put("deep_link",utmSource.deepLink)
                    dict.put("slug",utmSource.slug)
                    dict.put("utm_uuid",utmSource.utmUUID)
                    map["utm_data"] = dict
                    GenuInApplication.getInstance().sendEventLogs("Brand Claimed SMS", map, LogType.EVENT)
                }
            }catch (exp:Exception){
                exp.printStackTrace()
            }
        }
    }

    // Stores the pending CB invite and sends the user to the login flow
    fun redirectToLogin(invitedBrand: BrandModel?, inviteId: String, invitedPhone: String, invitedEmail: String) {
        // The invite is kept only in the static Constants fields. redirectIfLoggedIn later reads
        // them and packs them into an intent whose type is CB_INVITE.
        Constants.IS_DEEP_LINK_CALLED = true
        Constants.DEEP_LINK_TYPE = NotificationType.CB_INVITE.value
        Constants.DEEP_LINK_BRAND_OBJ = invitedBrand
        Constants.DEEP_LINK_INVITE_ID = inviteId
        Constants.DEEP_LINK_INVITED_USER_PHONE = invitedPhone
        Constants.DEEP_LINK_INVITED_USER_EMAIL = invitedEmail
        Utility.clearDataAndGoToLogin(this)
    }

    /**
     * Accepts an explicit link or, when that is null, falls back to the activity's intent data.
     * With neither present, the intent is treated as a notification or share and sent to
     * handleNotificationIntent.
     */
    fun handleDeepLink(link: Uri?) {
        if ((intent != null && intent?.data != null) || link != null) {
            val deepLink = if (link != null) link else  intent.data
            // In SDK mode a "token" query parameter is stored as the access token and the mini
            // profile is requested. Path routing below still runs afterwards, whether or not a
            // token was present.
            if (SDKSettings.isFromSdk) {
                val queryNames = deepLink?.queryParameterNames
                if (queryNames?.contains("token")==true) {
                    val token = deepLink?.getQueryParameter("token")
                    // The token is saved only when it is non-empty and
                    // SDKSettings.canPerformLockedAction returns false for this activity.
                    if (!TextUtils.isEmpty(token) && !SDKSettings.canPerformLockedAction(this)) {
                        SharedPrefUtils.setStringPreference(
                            this,
                            "gn-access-token",
                            token
                        )
                        // An empty parameter map is sent with the GET. The result goes to
                        // DeepLinkActivityCallUserMiniProfileClosure, which holds this activity.
                        val params = HashMap<String, Any?>()
                        BaseAPIService(
                            this, "users/mini_profile",
                            true, params, DeepLinkActivityCallUserMiniProfileClosure(this), "GET_DATA", false
                        )
                    }
                }
            }

            val segments: List<String>? = deepLink?.pathSegments
            if (segments != null && segments.size == 1) {
                // A verify-email link is not handled in the app. It goes to openInBrowser, which
                // in SDK mode only finishes.
                if (segments[ZERO] == "verify-email") {
                    openInBrowser(deepLink)
                } else if (segments[ZERO] == "notification") {
                    // Marks a pending NOTIFICATION deep link. For a logged-in user,
                    // redirectIfLoggedIn turns it into a NotificationActivity launch; otherwise
                    // the activity simply finishes.
                    Constants.IS_DEEP_LINK_CALLED=true
                    Constants.DEEP_LINK_TYPE= NotificationType.NOTIFICATION.value
                    redirectIfLoggedIn()
                }else if (deepLink.toString().contains(URLConstants.firebaseScheme(this))) {
                    // nothing to do for Firebase links
                }
                else {
                    // Any other single-segment path is opened externally.
                    openInBrowser(deepLink)
                }
            } else
                if (segments != null && segments.size == 2) {
                    // A "dlk" link carries an id that is resolved on the server through the links/
                    // endpoint rather than parsed here.
                    if (segments[ZERO] == "dlk") {
                        val deepLinkId = segments[1]
                        callDynamicLinkApi(deepLinkId)
                    } else if (segments[ZERO].equals("community", true) || segments[ZERO].equals("loop", true)
                        || segments[ZERO].equals("group",true) || segments[ZERO].equals("video",true)
                        || segments[ZERO].equals("profile",true) || segments[ZERO].equals("brand",true)
                    ) {
                        // Segment one becomes contentType and segment two the slug. createdAt is
                        // the current time in milliseconds, and deepLink keeps the full URI text.
                        val utmModel = UTMSourceModel()
                        utmModel.createdAt = System.currentTimeMillis()
                        utmModel.slug = segments[1]
                        utmModel.contentType = segments[ZERO]
                        // deepLink is non-null at this point because segments were read from it.
                        val queryNames = deepLink!!.queryParameterNames
                        utmModel.deepLink = deepLink.toString()
                        // Each UTM field is set only when its query key is present, so absent keys
                        // leave the model's default value untouched.
                        if (queryNames?.contains("utm_source") == true)
                            utmModel.utmSource = deepLink.getQueryParameter("utm_source")
                        if (queryNames?.contains("utm_medium") == true)
                            utmModel.utmMedium = deepLink.getQueryParameter("utm_medium")
                        if (queryNames?.contains("utm_campaign") == true)
                            utmModel.utmCampaign = deepLink.getQueryParameter("utm_campaign")
                        if (queryNames?.contains("action") == true)
                            utmModel.action = deepLink.getQueryParameter("action")
                        if (queryNames?.contains("from_username") == true)
                            utmModel.fromUsername = deepLink.getQueryParameter("from_username")
                        if (queryNames?.contains("source_id") == true)
                            utmModel.sourceId = deepLink.getQueryParameter("source_id")
                        if (queryNames?.contains("parent_id") == true)
                            utmModel.parentId = deepLink.getQueryParameter("parent_id")
                        if (queryNames?.contains("invited_user_id") == true)
                            utmModel.invitedUserId = deepLink.getQueryParameter("invited_user_id")
                        // handleUtmSource stores, routes and logs the model. It also finishes the
                        // activity for content types or actions it does not recognise.
                        handleUtmSource(utmModel)
                    } else {
                        // For these two first segments nothing happens and the activity stays
                        // open. Any other unrecognised two-segment path finishes immediately.
                        if (segments[ZERO] == "86sn" || segments[ZERO] == "9YGw") {
                        }
                        else{
                            finish()
                        }
                    }
                } else
                    openInBrowser(deepLink)
        } else {
            // Without any link, the intent itself is dispatched. This covers notification taps and
            // the share intents rewritten in onCreate.
            handleNotificationIntent(intent)
        }
    }

    /**
     * Entry point for both path-based links and DeepLinkEvent posts. A model with neither
     * contentType nor fromUsername is dropped, and the activity finishes.
     */
    fun handleUtmSource(utmModel: UTMSourceModel) {
        if (!TextUtils.isEmpty(utmModel.contentType)|| !TextUtils.isEmpty(utmModel.fromUsername)) {
            // The row id returned by insertUtmSource is narrowed to Int and stored on the model
            // before routing. With no DB helper, the id keeps its default.
            if (Utility.getDBHelper() != null)
                utmModel.id = Utility.getDBHelper().insertUtmSource(utmModel).toInt()

            if (!TextUtils.isEmpty(utmModel.contentType)) {
                // Brand links split three ways. Action invite uses sourceId as an invitation id
                // (CB_INVITE), action upgrade uses sourceId as a brand id (BRAND), and no action
                // looks the brand up by slug (BRAND_DETAIL); any other action finishes. Example:
                // /brand/acme?action=invite&source_id=42 calls fetchMetaData(CB_INVITE, "42",
                // "invite", fromUsername).
                if (utmModel.contentType.equals("brand", true)) {
                    if (!TextUtils.isEmpty(utmModel.action)) {
                        if (utmModel.action.equals("invite", true)) {
                            // The invited user id is parked in Constants so redirectIfLoggedIn can
                            // pass it on as invitedUserId; the CB_INVITE branch then compares it
                            // with the logged-in user. A null id becomes an empty string.
                            Constants.DEEP_LINK_INVITED_USER_ID= utmModel.invitedUserId?:""
                            fetchMetaData(DeepLinkType.CB_INVITE,utmModel.sourceId?:"",utmModel.action?:"",utmModel.fromUsername?:"")
                        }
                        else if (utmModel.action.equals("upgrade", true)) {
                            fetchMetaData(DeepLinkType.BRAND,utmModel.sourceId?:"",utmModel.action?:"",utmModel.fromUsername?:"")
                        }
                        else{
                            finish()
                        }
                    } else {
                        fetchMetaData(DeepLinkType.BRAND_DETAIL,utmModel.slug?:"","",utmModel.fromUsername?:"")
                    }
                }
                else if (utmModel.contentType.equals("loop", true) || utmModel.contentType.equals("group",true)) {
                    if (!TextUtils.isEmpty(utmModel.action)) {
                        fetchMetaData(DeepLinkType.CONVERSATION,utmModel.slug?:"",utmModel.action?:"",utmModel.fromUsername?:"")
                    } else {
                        fetchMetaData(DeepLinkType.CONVERSATION,utmModel.slug?:"","",utmModel.fromUsername?:"")
                    }
                } else if (utmModel.contentType.equals("video", true)) {
                    if (!TextUtils.isEmpty(utmModel.action)) {
                        fetchMetaData(DeepLinkType.CONVERSATION_VIDEO,utmModel.slug?:"",utmModel.action?:"",utmModel.fromUsername?:"")
                    } else {
                        fetchMetaData(DeepLinkType.CONVERSATION_VIDEO,utmModel.slug?:"","",utmModel.fromUsername?:"")
                    }
                } else  if (utmModel.contentType.equals("profile", true)) {
                    if (!TextUtils.isEmpty(utmModel.action)) {
                        fetchMetaData(DeepLinkType.USER,utmModel.slug?:"",utmModel.action?:"",utmModel.fromUsername?:"")
                    } else {
                        fetchMetaData(DeepLinkType.USER,utmModel.slug?:"","",utmModel.fromUsername?:"")
                    }
                } else if (utmModel.contentType.equals("community", true)) {
                    if (!TextUtils.isEmpty(utmModel.action)) {
                        if(utmModel.action.equals("join", true)){
                            fetchMetaData(DeepLinkType.COMMUNITY,utmModel.slug?:"",utmModel.action?:"",utmModel.fromUsername?:"")
                        }else   if(utmModel.action.equals("create", true)){
                            Constants.IS_DEEP_LINK_CALLED=true
                            Constants.DEEP_LINK_TYPE= NotificationType.COMMUNITY_CREATE.value
                            redirectIfLoggedIn()
                        }
                    } else {
                        fetchMetaData(DeepLinkType.COMMUNITY,utmModel.slug?:"","",utmModel.fromUsername?:"")
                    }
                }
                else {
                    //not satisfying any deep link condition
                    finish()
                    // Unknown content types finish, but still report a brand-claim event when the
                    // campaign matches.
                    sendBrandClaimEvent(utmModel)
                }
            }else{
                // Reached when only fromUsername was set. There is nothing to route, so the
                // activity finishes after the optional brand-claim log.
                finish()
                sendBrandClaimEvent(utmModel)
            }
            // Runs for every model that passed the outer check, even after finish() was called
            // above, since finish does not stop this method.
            Utility.dumpFirebaseEvent(this, utmModel)
        }
        else
            finish()
    }

    /**
     * Order matters: the share-intent rewrite must happen before any handleDeepLink call or Splash
     * forwarding. Otherwise handleNotificationIntent would not see the extras it adds, and they
     * would not be copied to SplashActivity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deep_link)
        if (intent.action == Intent.ACTION_SEND) {   // from the share sheet: a video, else a link (its video fetched, or shared as a link)
            // EXTRA_STREAM is present for shared media, so a non-null value marks IS_FROM_GALLERY.
            // Text shares become IS_FROM_EXTERNAL_APP.
            val video = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            // Clears any URL left over from an earlier share before this one is handled.
            ShareLinkManager.setSharedUrl("")
            intent.putExtra("type", (if (video != null) NotificationType.IS_FROM_GALLERY else NotificationType.IS_FROM_EXTERNAL_APP).value)
            // sharedUrl is the stream URI text; failing that, RichPreview.firstLink's result for
            // the shared text; failing that, the raw text itself. It is null only when there is
            // neither a stream nor text.
            intent.putExtra("sharedUrl", video?.toString() ?: intent.getStringExtra(Intent.EXTRA_TEXT)?.let { RichPreview.firstLink(it) ?: it })
        }
        // In SDK mode brand configuration must exist before routing. When it is missing, the
        // brand/detail request is sent with the brand API key, and onCreate does not call
        // handleDeepLink itself.
        if (SDKSettings.isFromSdk) {
            if (SDKSettings.brandConfigs == null) {
                val params = HashMap<String, Any?>()
                params["api_key"] = SDKSettings.getBrandApiKey()
                try {
                    BaseAPIService(
                        this, "brand/detail", false, params,
                        BrandConfigsCallback(this, this), "GET_DATA", true
                    )
                } catch (exp: Exception) {
                    // A failure creating the request is only printed. The activity then stays
                    // open, with no routing started here.
                    exp.printStackTrace()
                }
            } else {
                handleDeepLink(null)
            }
        } else {
            // When the host app is not running yet, the link and all extras are copied onto a
            // SplashActivity intent and this activity finishes, leaving routing to SplashActivity.
            if(!Constants.IS_APP_OPEN){
                var intent = Intent(this, SplashActivity::class.java)
                intent.data = getIntent().data
                if (getIntent().extras != null) {
                    val extras = getIntent().extras
                    intent.putExtras(extras!!)
                }
                startActivity(intent)
                finish()
                // Zero enter and exit animations make the hand-off to the splash screen instant.
                overridePendingTransition(ZERO, ZERO)
            }
            else{
                handleDeepLink(null)
            }
        }
        // Registered even if finish() already ran above. onDestroy still follows and unregisters,
        // so register and unregister stay paired.
        EventBus.getDefault().register(this)
    }

    /**
     * Receives UTM models posted on the default EventBus while this activity is registered. It
     * applies the same non-empty check as handleUtmSource before routing them.
     */
    @Subscribe
    fun onDeepLinkEvent(event: DeepLinkEvent?) {
        if(event?.utmSourceModel!=null){
            if(!TextUtils.isEmpty(event.utmSourceModel?.contentType)|| !TextUtils.isEmpty(event.utmSourceModel?.fromUsername)) {
                handleUtmSource(event.utmSourceModel!!)
            }
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so no event reaches the activity while it is being
        // torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    /**
     * The id becomes the request path links/<id>. The body argument is null, and
     * DynamicLinkCallback handles the response.
     */
    fun callDynamicLinkApi(deepLinkId: String) {
        val urlKey = "links/" + deepLinkId
        BaseAPIService(
            this, urlKey, null, true,
            DynamicLinkCallback(this), "GO_GET_DATA",true
        )
    }

    /**
     * Builds the shared deep_link/meta_data request. "type" always carries the DeepLinkType value,
     * and key goes under a parameter name picked by type. Example: (USER, "someone") sends type
     * plus username=someone, and (CB_INVITE, "42") sends type plus invitation_id=42. CONVERSATION,
     * CONVERSATION_VIDEO and COMMUNITY fall to the final else and send slug.
     */
    fun fetchMetaData(deepLinkType: DeepLinkType,key:String,action:String,fromUsername:String) {
        val params = HashMap<String, Any>()
        params["type"] = deepLinkType.value
        if(deepLinkType== DeepLinkType.USER)
            params["username"]=key
        else if(deepLinkType== DeepLinkType.BRAND)
            params["brand_id"]=key
        else if(deepLinkType== DeepLinkType.BRAND_DETAIL)
            params["slug"]=key
        else if(deepLinkType== DeepLinkType.CB_INVITE)
            params["invitation_id"]=key
        else
            params["slug"]=key

        // The closure receives the type, fromUsername, key and action, so the response can be
        // handled per link type.
        BaseAPIService(
            this, "deep_link/meta_data", true, params,
            DeepLinkActivityGetMetaDataClosure(deepLinkType, this,fromUsername,key,action), "DEEP_LINK", true, true
        )
    }

    /**
     * Consumes the pending deep link held in Constants. For a logged-in user, it copies each set
     * field into an intent, hands that intent to handleNotificationIntent in this same activity,
     * then clears the fields so the link is not replayed.
     */
    fun redirectIfLoggedIn() {
        if (SharedPrefUtils.getBoolPreference(this, "login")) {
            // The intent serves only as an extras bundle for handleNotificationIntent; it is not
            // passed to startActivity here.
            val intent = Intent(applicationContext, DeepLinkActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if(!TextUtils.isEmpty(Constants.DEEP_LINK_CHAT_ID))
                // Several fields write sourceId in turn, and the last non-empty one wins: chat id,
                // then user id, then community id, then invite id. With both DEEP_LINK_CHAT_ID and
                // DEEP_LINK_INVITE_ID set, the invite id is sent.
                intent.putExtra("sourceId",Constants.DEEP_LINK_CHAT_ID)
            if(!TextUtils.isEmpty(Constants.DEEP_LINK_USER_ID))
                intent.putExtra("sourceId",Constants.DEEP_LINK_USER_ID)
            if(!TextUtils.isEmpty(Constants.DEEP_LINK_COMMUNITY_ID)){
                intent.putExtra("sourceId",Constants.DEEP_LINK_COMMUNITY_ID)
                intent.putExtra("role",Constants.DEEP_LINK_COMMUNITY_LOGGED_IN_USER_ROLE)
                intent.putExtra("fromUsername",Constants.DEEP_LINK_INVITE_FROM_USERNAME)
            }
            // type is always added, even when empty. handleNotificationIntent then finishes
            // without routing for an empty type.
            intent.putExtra("type", Constants.DEEP_LINK_TYPE)
            if(!TextUtils.isEmpty(Constants.DEEP_LINK_VIDEO_ID))
                intent.putExtra("parentId",Constants.DEEP_LINK_VIDEO_ID)
            if(!TextUtils.isEmpty(Constants.DEEP_LINK_QUESTION_ID))
                intent.putExtra("questionId",Constants.DEEP_LINK_QUESTION_ID)
            if(!TextUtils.isEmpty(Constants.DEEP_LINK_QR_CODE))
                intent.putExtra("qrCode",Constants.DEEP_LINK_QR_CODE)
            if(Constants.DEEP_LINK_CONTACT_OBJ!=null)
                intent.putExtra("contact",Constants.DEEP_LINK_CONTACT_OBJ)
            if(!TextUtils.isEmpty(Constants.DEEP_LINK_INVITE_FROM_USERNAME))
                intent.putExtra("fromUsername",Constants.DEEP_LINK_INVITE_FROM_USERNAME)
            if(Constants.DEEP_LINK_BRAND_OBJ!=null)
                intent.putExtra("brand",Constants.DEEP_LINK_BRAND_OBJ)
            if(!TextUtils.isEmpty(Constants.DEEP_LINK_INVITE_ID))
                intent.putExtra("sourceId",Constants.DEEP_LINK_INVITE_ID)
            if(!TextUtils.isEmpty(Constants.DEEP_LINK_INVITED_USER_ID))
                intent.putExtra("invitedUserId",Constants.DEEP_LINK_INVITED_USER_ID)
            if(!TextUtils.isEmpty(Constants.DEEP_LINK_INVITED_USER_PHONE))
                intent.putExtra("invitedUserPhone",Constants.DEEP_LINK_INVITED_USER_PHONE)
            if(!TextUtils.isEmpty(Constants.DEEP_LINK_INVITED_USER_EMAIL))
                intent.putExtra("invitedUserEmail",Constants.DEEP_LINK_INVITED_USER_EMAIL)
            if(!TextUtils.isEmpty(Constants.DEEP_LINK_INVITATION_ERROR_CODE)){
                intent.putExtra("errorDialogCode",Constants.DEEP_LINK_INVITATION_ERROR_CODE)
            }
            // fromDeepLink marks the request as coming from a link. The COMMUNITY_DETAIL and
            // COMMUNITY_JOIN branch forwards it as isFromDeepLink.
            intent.putExtra("fromDeepLink", true)
            // Dispatch happens before the reset below. Once handed over, the values are read from
            // the intent, not from Constants.
            handleNotificationIntent(intent)
            // Every field read above is reset to its empty value. DEEP_LINK_IS_INVITE_ACCEPTED is
            // not among them; the CB_INVITE branch clears it instead.
            Constants.IS_DEEP_LINK_CALLED=false
            Constants.DEEP_LINK_CHAT_ID=""
            Constants.DEEP_LINK_TYPE=""
            Constants.DEEP_LINK_VIDEO_ID=""
            Constants.DEEP_LINK_QUESTION_ID=""
            Constants.DEEP_LINK_USER_ID=""
            Constants.DEEP_LINK_QR_CODE=""
            Constants.DEEP_LINK_COMMUNITY_ID=""
            Constants.DEEP_LINK_COMMUNITY_LOGGED_IN_USER_ROLE=0
            Constants.DEEP_LINK_INVITE_FROM_USERNAME=""
            Constants.DEEP_LINK_INVITE_ID=""
            Constants.DEEP_LINK_INVITED_USER_ID=""
            Constants.DEEP_LINK_INVITED_USER_PHONE=""
            Constants.DEEP_LINK_INVITED_USER_EMAIL=""
            Constants.DEEP_LINK_INVITATION_ERROR_CODE=""
            Constants.DEEP_LINK_CONTACT_OBJ=null
            Constants.DEEP_LINK_BRAND_OBJ=null
        } else {
            // For a user who is not logged in, only an invitation error is acted on, by showing
            // the error dialog. The other Constants fields are left as they are.
            if(!TextUtils.isEmpty( Constants.DEEP_LINK_INVITATION_ERROR_CODE)){
                // The dialog reads the error code and brand from Constants when it is built, so it
                // must run before the next lines clear them.
                showInviteErrorDialog()
                Constants.IS_DEEP_LINK_CALLED=false
                Constants.DEEP_LINK_INVITATION_ERROR_CODE=""
                Constants.DEEP_LINK_BRAND_OBJ=null

            }else
                finish()
        }
    }

    /**
     * Dispatches on the "type" extra, compared case-insensitively against NotificationType values.
     * Each branch reads its ids from extras, usually sourceId and parentId. Many start a screen
     * and finish; some call helpers with callbacks, show a dialog or a toast, and leave the
     * activity open. A missing extras bundle, an empty type or any exception finishes the
     * activity.
     */
    fun handleNotificationIntent(intent: Intent) {
        try {
            if (intent.extras != null) {
                val isFromDeepLink = intent.extras!!.getBoolean("fromDeepLink", false)
                val type = intent.extras!!.getString("type", "")
                // When a notificationId is present, it is marked read before routing, whatever the
                // type.
                val notId = intent.extras!!.getString("notificationId", "")
                if (!TextUtils.isEmpty(notId) ) {
                    Utility.readNotification(this, notId)
                }
                if (!TextUtils.isEmpty(type)) {
                    // Pin and unpin notifications open the community from parentId. This branch
                    // does not call finish(), so the activity stays behind the new screen.
                    if (type.equals(NotificationType.GROUP_PINNED_COMMUNITY_ADMIN.getValue(), ignoreCase = true)
                        || type.equals(NotificationType.GROUP_PINNED_GROUP_OWNER.getValue(), ignoreCase = true)
                        || type.equals(NotificationType.GROUP_UNPINNED_COMMUNITY_ADMIN.getValue(), ignoreCase = true)
                        || type.equals(NotificationType.GROUP_UNPINNED_GROUP_OWNER.getValue(), ignoreCase = true)
                    ) {
                        val communityId = intent.getStringExtra("parentId")
                        val i = Intent(applicationContext, CommunityDetailsActivity::class.java)
                        i.putExtra("community_id", communityId)
                        startActivity(i)
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    } else if (type.equals(NotificationType.AI_AVATAR_VOICE_GENERATED.getValue(), ignoreCase = true)) {
                        // The voice-generated case is handed to Utility with the sourceId and a
                        // callback bound to this activity. No screen is opened and nothing
                        // finishes here.
                        Utility.manageVoiceGeneratedNotificationClick(this,intent.getStringExtra("sourceId") ,false,VoiceGeneratedCallback(this))
                    } else if (type.equals(NotificationType.AI_LOOP_GENERATION_WITH_PROMPT_FAILED.getValue(), ignoreCase = true)) {
                        // Failed prompt-based loop generation opens the community, with the id
                        // read from sourceId rather than parentId as in the pin branches.
                        val communityId = intent.getStringExtra("sourceId")
                        val i = Intent(applicationContext, CommunityDetailsActivity::class.java)
                        i.putExtra("community_id", communityId)
                        startActivity(i)
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        finish()
                    } else if (type.equals(NotificationType.AI_LOOP_VIDEO_GENERATION_WITH_PROMPT_FAILED.getValue(), ignoreCase = true)) {
                        val chatId = intent.getStringExtra("sourceId")
                        val i = Intent(applicationContext, LoopDetailsActivity::class.java)
                        i.putExtra("chat_id", chatId)
                        startActivity(i)
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        finish()
                    } else if (type.equals(NotificationType.AI_LOOP_GENERATED.getValue(), ignoreCase = true)
                        || type.equals(NotificationType.AI_LOOP_VIDEO_GENERATED.getValue(), ignoreCase = true)
                        || type.equals(NotificationType.AI_LOOP_GENERATION_FAILED.getValue(), ignoreCase = true)
                        || type.equals(NotificationType.AI_LOOP_VIDEO_GENERATION_FAILED.getValue(), ignoreCase = true)) {
                        // The third argument is true only for AI_LOOP_GENERATED and
                        // AI_LOOP_GENERATION_FAILED, and false for the two video variants.
                        Utility.callAINotificationHandle(
                            this,
                            intent.getStringExtra("sourceId"),
                            (type.equals(NotificationType.AI_LOOP_GENERATED.getValue(), ignoreCase = true)) || (type.equals(
                                NotificationType.AI_LOOP_GENERATION_FAILED.getValue(), ignoreCase = true)
                                ),
                            AINotificationCallback(this)
                        )
                    } else if (type.equals(NotificationType.PRIVACY.getValue(), ignoreCase = true)) {
                        // Privacy and terms open through Utility helpers, and then this activity
                        // finishes.
                        Utility.goToPrivacyPolicy(this)
                        finish()
                    } else if (type.equals(NotificationType.TERMS.getValue(), ignoreCase = true)) {
                        Utility.goToTermsAndConditions(this)
                        finish()
                    } else if (type.equals(NotificationType.LOOP_DETAIL.getValue(), ignoreCase = true)
                        || type.equals(NotificationType.INVITE_RT.getValue(), ignoreCase = true)
                    ) {
                        // Loop-detail and invite notifications open the loop from sourceId, which
                        // defaults to an empty id.
                        val chatId = intent.extras!!.getString("sourceId", "")
                        val i = Intent(this, LoopDetailsActivity::class.java)
                        i.putExtra("chat_id", chatId)
                        startActivity(i)
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        finish()
                    } else if (type.equals(NotificationType.NOTIFICATION.getValue(), ignoreCase = true)) {
                        val i = Intent(this, NotificationActivity::class.java)
                        startActivity(i)
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        finish()
                    } else if (type.equals(NotificationType.BCC_TO_CB_ADDED.getValue(), ignoreCase = true)) {
                        // sourceId and parentId become fetchBrandMetaAndRedirect's videoId and
                        // brandId. The brand is looked up on the server before any redirect.
                        fetchBrandMetaAndRedirect(intent.getStringExtra("sourceId"),intent.getStringExtra("parentId"))
                    }
                    else if(type.equals(NotificationType.CB_INVITE.getValue(), ignoreCase = true)) {
                        // From API 33 (TIRAMISU) the typed getSerializableExtra overload is used;
                        // older versions use the untyped call with a cast. Both yield null when
                        // there is no brand extra.
                        val invitedBrand: BrandModel? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            intent.getSerializableExtra("brand",BrandModel::class.java)
                        } else {
                            intent.getSerializableExtra("brand") as BrandModel?
                        }

                        // DEEP_LINK_IS_INVITE_ACCEPTED short-cuts to the brand profile with the
                        // create-community prompt. The flag is reset here whether or not a brand
                        // was present.
                        if(Constants.DEEP_LINK_IS_INVITE_ACCEPTED){
                            if(invitedBrand!=null) {
                                BrandListManager.instance?.clearBrandListIfNewBrandNotFound(invitedBrand.getBrandId())
                                val i = Intent(this, ViewProfileActivity::class.java)
                                i.putExtra("userId", invitedBrand.brandSystemUserId)
                                i.putExtra("isFromDeepLink",true)
                                i.putExtra("shouldShowCreateCommunityPrompt",true)
                                i.putExtra("isBrand",true)
                                i.putExtra("brand",invitedBrand)
                                startActivity(i)
                                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                                finish()
                            }
                            Constants.DEEP_LINK_IS_INVITE_ACCEPTED=false
                        }else{
                            // Without an accepted invite, an error code from the link takes
                            // priority: the brand profile opens with errorDialogCode. Nothing
                            // happens when the brand is null.
                            val inviteId = intent.getExtras()?.getString("sourceId", "")
                            val invitationErrorCode = intent.getExtras()?.getString("errorDialogCode", "")
                            if(!TextUtils.isEmpty(invitationErrorCode)){
                                if(invitedBrand!=null) {
                                    val i = Intent(this, ViewProfileActivity::class.java)
                                    i.putExtra("userId", invitedBrand.brandSystemUserId)
                                    i.putExtra("isFromDeepLink",true)
                                    i.putExtra("errorDialogCode",invitationErrorCode)
                                    i.putExtra("isBrand",true)
                                    i.putExtra("brand",invitedBrand)
                                    startActivity(i)
                                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                                    finish()
                                }
                            }
                            else{
                                var invitedUserId=intent.getExtras()?.getString("invitedUserId", "")
                                val invitedUserPhone=intent.getExtras()?.getString("invitedUserPhone", "")
                                val invitedUserEmail=intent.getExtras()?.getString("invitedUserEmail", "")

                                // The invite is accepted without asking only when invitedUserId is
                                // non-empty and equals the logged-in user id, ignoring case. For
                                // example, "AB12" matches a logged-in "ab12"; any other case shows
                                // the account chooser.
                                if(!TextUtils.isEmpty(invitedUserId) && (TextUtils.isEmpty(invitedUserId) || invitedUserId.equals(Utility.getLoggedInUserId(this),ignoreCase = true))){
                                    acceptCbInvite(invitedBrand,inviteId?:"")
                                }else{
                                    // The chooser gets the phone when one is set, else the email,
                                    // else neither. Only one contact value is passed on.
                                    if(!TextUtils.isEmpty(invitedUserPhone)){
                                        showSelectProfileDialog(invitedBrand,inviteId?:"",invitedUserPhone?:"","")
                                    }else   if(!TextUtils.isEmpty(invitedUserEmail)){
                                        showSelectProfileDialog(invitedBrand,inviteId?:"","",invitedUserEmail?:"")
                                    }else{
                                        showSelectProfileDialog(invitedBrand,inviteId?:"","","")
                                    }
                                }
                            }
                        }
                    }
                    else if(type.equals(NotificationType.BRAND_DETAIL.getValue(), ignoreCase = true)) {
                        // Brand detail opens the brand's profile even when the brand extra is
                        // null; in that case userId and brand are null extras.
                        val brand: BrandModel? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            intent.getSerializableExtra("brand",BrandModel::class.java)
                        } else {
                            intent.getSerializableExtra("brand") as BrandModel?
                        }

                        val i = Intent(this, ViewProfileActivity::class.java)
                        i.putExtra("userId", brand?.brandSystemUserId)
                        i.putExtra("isBrand",true)
                        i.putExtra("brand",brand)
                        i.putExtra("isFromDeepLink",true)
                        startActivity(i)
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                        finish()
                    }
                    else if(type.equals(NotificationType.BRAND_UPGRADE.getValue(), ignoreCase = true)) {
                        val brand: BrandModel? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            intent.getSerializableExtra("brand",BrandModel::class.java)
                        } else {
                            intent.getSerializableExtra("brand") as BrandModel?
                        }

                        // An upgrade is handled only for a brand with a system user id. Otherwise
                        // nothing is opened and the activity stays open.
                        if(brand!=null && !TextUtils.isEmpty(brand.brandSystemUserId)){
                            val tracksEvent=HashMap<String,Any?>()
                            tracksEvent["event_record_screen"] = "none"
                            tracksEvent["event_target_screen"] = "profile"
                            tracksEvent["brand_id"] = brand.getBrandId()
                            GenuInApplication.getInstance().sendEventLogs("Brand Upgraded", tracksEvent)
                            BrandListManager.instance?.clearBrandListIfNewBrandNotFound(brand.getBrandId())

                            //update the stored user object when the logged-in user is the brand's system user
                            if(Utility.getLoggedInUserId(this).equals(brand.brandSystemUserId, ignoreCase = true)){
                                // The stored "user_object" JSON is parsed, marked as a brand
                                // system user holding this brand, and written back under the same
                                // key. All of this happens before BrandUpgradeEvent is posted.
                                val gson = Gson()
                                val userObj = gson.fromJson(SharedPrefUtils.getStringPreference(this, "user_object"), UserModel::class.java)
                                userObj.setBrandSystemUser(true)
                                userObj.setBrand(brand)
                                SharedPrefUtils.setStringPreference(this, "user_object", gson.toJson(userObj))
                                // This branch posts the event without opening a screen or
                                // finishing.
                                EventBus.getDefault().post(BrandUpgradeEvent())
                            }else{
                                val from_username = intent.getStringExtra("fromUsername")
                                val i = Intent(this, ViewProfileActivity::class.java)
                                i.putExtra("userId", brand.brandSystemUserId)
                                i.putExtra("isBrand",true)
                                i.putExtra("brand",brand)
                                i.putExtra("isFromDeepLink",true)
                                // The create-community prompt is added only when the upgrade
                                // link's fromUsername equals the logged-in username, ignoring
                                // case.
                                if(!TextUtils.isEmpty(from_username)  && from_username.equals(Utility.getLoggedInUserName(this), ignoreCase = true)){
                                    i.putExtra("shouldShowCreateCommunityPrompt",true)
                                }
                                startActivity(i)
                                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                                finish()
                            }
                        }
                    }
                    else if (type.equals(NotificationType.COMMUNITY_DETAIL.getValue(), ignoreCase = true)
                        || type.equals(
                            NotificationType.COMMUNITY_JOIN.getValue(),
                            ignoreCase = true
                        )
                    ) {
                        // Community detail and join share one launch. role defaults to ZERO, and
                        // isFromDeepLink mirrors the incoming fromDeepLink extra, which
                        // redirectIfLoggedIn sets to true.
                        val communityId = intent.extras!!.getString("sourceId", "")
                        val role = intent.getIntExtra("role", ZERO)
                        val i = Intent(this, CommunityDetailsActivity::class.java)
                        i.putExtra("community_id", communityId)
                        i.putExtra("role", role)
                        i.putExtra("isFromDeepLink", isFromDeepLink)
                        // Join also passes the type and the inviting username to the community
                        // screen.
                        if(type.equals(NotificationType.COMMUNITY_JOIN.getValue(), ignoreCase = true)){
                            val from_username = intent.getExtras()?.getString("fromUsername")
                            i.putExtra("deepLinkType", type)
                            i.putExtra("fromUsername", from_username)
                        }
                        startActivity(i)
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                        finish()
                    } else if (type.equals(
                            NotificationType.COMMUNITY_JOIN_REQUEST_APPROVED.getValue(),
                            ignoreCase = true
                        )
                    ) {
                        val communityId = intent.extras!!.getString("sourceId", "")
                        val role = intent.getIntExtra("role", ZERO)
                        val i = Intent(this, CommunityDetailsActivity::class.java)
                        i.putExtra("community_id", communityId)
                        i.putExtra("role", role)
                        // An approved join request asks the community screen to open its welcome
                        // loop.
                        i.putExtra("shouldOpenWelcomeLoop", true)
                        i.putExtra("isFromDeepLink", true)
                        startActivity(i)
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                        finish()
                    } else if (type.equals(NotificationType.COMMUNITY_JOIN_REQUEST.getValue(), ignoreCase = true)
                        || type.equals(
                            NotificationType.COMMUNITY_MEMBER_INVITED.getValue(),
                            ignoreCase = true
                        )
                        || type.equals(
                            NotificationType.COMMUNITY_MODERATOR_INVITED.getValue(),
                            ignoreCase = true
                        )
                        || type.equals(
                            NotificationType.COMMUNITY_BECAME_PRIVATE.getValue(),
                            ignoreCase = true
                        )
                        || type.equals(NotificationType.COMMUNITY_BECAME_PUBLIC.getValue(), ignoreCase = true)
                        || type.equals(
                            NotificationType.NEW_COMMUNITY_MODERATOR_JOINED.getValue(),
                            ignoreCase = true
                        )
                        || type.equals(
                            NotificationType.COMMUNITY_MODERATOR_REMOVED.getValue(),
                            ignoreCase = true
                        )
                    ) {
                        val communityId = intent.extras!!.getString("sourceId", "")
                        val i = Intent(this, CommunityDetailsActivity::class.java)
                        i.putExtra("community_id", communityId)
                        i.putExtra("isFromDeepLink", true)
                        // Among these community types, only a moderator invite adds the mod-tools
                        // prompt.
                        if (type.equals(NotificationType.COMMUNITY_MODERATOR_INVITED.getValue(), ignoreCase = true)) {
                            i.putExtra("shouldPromptExploreModTools", true)
                        }
                        startActivity(i)
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                        finish()
                    } else if (type.equals(
                            NotificationType.COMMENT_WITH_USER_MENTIONED.getValue(),
                            ignoreCase = true
                        )
                        || type.equals(
                            NotificationType.COMMENT_WITH_COMMUNITY_MENTIONED.getValue(),
                            ignoreCase = true
                        )
                        || type.equals(NotificationType.COMMENT_SPARKED.getValue(), ignoreCase = true)
                    ) {
                        // For comment notifications, sourceId is the chat and parentId the video.
                        // The redirect goes through fetchChatMetaAndRedirect's server lookup, and
                        // nothing happens if either id is empty.
                        val chatId = intent.getStringExtra("sourceId")
                        val videoId = intent.extras?.getString("parentId")
                        if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(chatId))
                            fetchChatMetaAndRedirect(videoId, chatId)
                    } else if (type.equals(NotificationType.POST_SPARKED.getValue(), ignoreCase = true)) {
                        // POST_SPARKED reads the ids the other way round: parentId is the chat and
                        // sourceId the message.
                        val chatId = intent.extras?.getString("parentId", "")
                        val videoId = intent.extras?.getString("sourceId", "")
                        val i = Intent(applicationContext, FeedLoopActivity::class.java)
                        i.putExtra("chatId", chatId ?: "")
                        i.putExtra("messageId", videoId ?: "")
                        i.putExtra("isFromOtherThanInbox", false)
                        startActivity(i)
                        finish()
                    } else if (type.equals(NotificationType.COMMUNITY_CREATE.getValue(), ignoreCase = true)) {
                        // Community creation opens with no extras, as set up by the "create"
                        // community action in handleUtmSource.
                        val i = Intent(this, CreateCommunityActivity::class.java)
                        startActivity(i)
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                        finish()
                    } else if (type.equals(NotificationType.SUBSCRIBE_DETAILS.getValue(), ignoreCase = true)) {
                        // Subscribe-details opens the loop with auto-subscribe; SUBSCRIBE below
                        // does the same for a specific message in the feed.
                        val chatId = intent.extras!!.getString("sourceId", "")
                        val i = Intent(this, LoopDetailsActivity::class.java)
                        i.putExtra("chat_id", chatId)
                        i.putExtra("shouldAutoSubscribe", true)
                        startActivity(i)
                        finish()
                    } else if (type.equals(NotificationType.SUBSCRIBE.getValue(), ignoreCase = true)) {
                        val chatId = intent.extras!!.getString("sourceId", "")
                        val videoId = intent.extras!!.getString("parentId", "")
                        val i = Intent(this, FeedLoopActivity::class.java)
                        i.putExtra("chatId", chatId ?: "")
                        i.putExtra("messageId", videoId ?: "")
                        i.putExtra("shouldAutoSubscribe", true)
                        i.putExtra("isFromOtherThanInbox", false)
                        startActivity(i)
                        finish()
                    } else if (type.equals(NotificationType.REPOST.getValue(), ignoreCase = true)) {
                        val chatId = intent.extras?.getString("sourceId", "")
                        val videoId = intent.extras?.getString("parentId", "")
                        val i = Intent(applicationContext, FeedLoopActivity::class.java)
                        i.putExtra("chatId", chatId ?: "")
                        i.putExtra("messageId", videoId ?: "")
                        // Repost and report open the same feed screen and differ only in the
                        // isRepostOpen or isReport flag.
                        i.putExtra("isRepostOpen", true)
                        i.putExtra("isFromOtherThanInbox", false)
                        startActivity(i)
                        finish()
                    } else if (type.equals(NotificationType.REPORT.getValue(), ignoreCase = true)) {
                        val chatId = intent.extras?.getString("sourceId", "")
                        val videoId = intent.extras?.getString("parentId", "")
                        val i = Intent(applicationContext, FeedLoopActivity::class.java)
                        i.putExtra("chatId", chatId ?: "")
                        i.putExtra("messageId", videoId ?: "")
                        i.putExtra("isReport", true)
                        i.putExtra("isFromOtherThanInbox", false)
                        startActivity(i)
                        finish()
                    } else if (type.equals(NotificationType.NEW_RT_QUESTION.getValue(), ignoreCase = true)) {
                        val chatId = intent.extras?.getString("parentId")
                        val questionId = intent.extras?.getString("sourceId")
                        // A question notification without a question id only shows a toast and
                        // leaves the activity open.
                        if (TextUtils.isEmpty(questionId))
                            Utility.showToast(this, getString(R.string.invalid_question_link))
                        else {
                            val questionCamera =
                                Intent(applicationContext, CameraNewActivity::class.java)
                            questionCamera.putExtra("from", "post_in_loop")
                            // The question id is handed over through QuestionViewModel's shared
                            // instance, not as an intent extra. Only the chat id and the loop
                            // settings travel in the intent.
                            QuestionViewModel.instance?.setDeepLinkLoopQuestionId(questionId)
                            questionCamera.putExtra("chat_id", chatId)
                            questionCamera.putExtra(
                                "conv_type",
                                VideoConvType.LOOP.getValue()
                            )
                            questionCamera.putExtra("isLoopQnA", true)
                            startActivity(questionCamera)
                            finish()
                        }
                    } else if (type.equals(
                            NotificationType.LOCAL_PROFILE_VIDEO.getValue(),
                            ignoreCase = true
                        )
                    ) {
                        // Local profile and loop video notifications need no screen and only close
                        // this activity.
                        finish()
                    } else if (type.equals(NotificationType.LOCAL_LOOP_VIDEO.getValue(), ignoreCase = true)) {
                        finish()
                    } else if (type.equals(NotificationType.LOCAL_LOOP_COMMENT_VIDEO.getValue(), ignoreCase = true)) {
                        // A local comment video opens the feed with comments open. This branch
                        // does not call finish().
                        val chatId = intent.extras?.getString("sourceId", "")
                        val videoId = intent.extras?.getString("parentId", "")
                        val i = Intent(applicationContext, FeedLoopActivity::class.java)
                        i.putExtra("chatId", chatId ?: "")
                        i.putExtra("messageId", videoId ?: "")
                        i.putExtra("isCommentOpen", true)
                        i.putExtra("isFromOtherThanInbox", false)
                        startActivity(i)
                    } else if (type.equals(NotificationType.RT_COMMENT.getValue(), ignoreCase = true)
                        || type.equals(
                            NotificationType.RT_COMMENT_TO_OTHER_USERS.getValue(),
                            ignoreCase = true
                        )
                    ) {
                        val chatId = intent.extras?.getString("sourceId", "")
                        val videoId = intent.extras?.getString("parentId", "")
                        // RT comment notifications open the comments screen at commentId, tagged
                        // as coming from a push notification.
                        val commentId = intent.extras?.getString("commentId", "")

                        val i = Intent(applicationContext, CommentsNewActivity::class.java)
                        i.putExtra("fromCommentId", commentId)
                        i.putExtra("chat_id", chatId ?: "")
                        i.putExtra("video_id", videoId ?: "")
                        i.putExtra("notification_path", "push_notification")
                        startActivity(i)
                        finish()
                    } else if (type.equals(NotificationType.REPLY_RT.getValue(), ignoreCase = true)
                        || type.equals(
                            NotificationType.REPOSTED_PV_TO_RT.getValue(),
                            ignoreCase = true
                        )
                        || type.equals(
                            NotificationType.REPOSTED_RT_TO_RT.getValue(),
                            ignoreCase = true
                        )
                    ) {
                        val chatId = intent.extras?.getString("sourceId", "")
                        val videoId = intent.extras?.getString("parentId", "")
                        // An empty chat id shows the rt_no_longer_available toast instead of
                        // navigating.
                        if (TextUtils.isEmpty(chatId))
                            Utility.showToast(
                                this,
                                resources.getString(R.string.rt_no_longer_available)
                            )
                        else {
                            val i = Intent(applicationContext, FeedLoopActivity::class.java)
                            i.putExtra("chatId", chatId)
                            if (!type.equals(NotificationType.INVITE_RT.getValue(), ignoreCase = true))
                                i.putExtra("messageId", videoId ?: "")
                            i.putExtra("isFromOtherThanInbox", false)
                            if (type.equals(NotificationType.RT_COMMENT.getValue(), ignoreCase = true)
                                || type.equals(
                                    NotificationType.RT_COMMENT_TO_OTHER_USERS.getValue(),
                                    ignoreCase = true
                                )
                            ) {
                                i.putExtra("fromCommentId", intent.extras!!.getString("commentId", ""))
                                i.putExtra("isCommentOpen", true)
                            }
                            startActivity(i)
                            finish()
                        }
                    } else if (type.equals(NotificationType.PROFILE_REDIRECT.getValue(), ignoreCase = true)
                        || type.equals(NotificationType.LEAVE_RT.getValue(), ignoreCase = true)
                    ) {
                        // Profile-redirect and leave notifications open the profile for sourceId.
                        // An empty id shows a toast instead.
                        val userId = intent.extras!!.getString("sourceId", "")
                        if (TextUtils.isEmpty(userId))
                            Utility.showToast(
                                this,
                                resources.getString(R.string.invalid_profile_link)
                            )
                        else {
                            val i = Intent(applicationContext, ViewProfileActivity::class.java)
                            i.putExtra("userId", userId)
                            startActivity(i)
                            finish()
                        }
                    } else if (type.equals(NotificationType.REMOVE_RT.getValue(), ignoreCase = true)
                        || type.equals(
                            NotificationType.DELETE_VIDEO_RT.getValue(),
                            ignoreCase = true
                        )
                        || type.equals(
                            NotificationType.DELETE_VIDEO_RT_BY_OWNER.getValue(),
                            ignoreCase = true
                        )
                        || type.equals(
                            NotificationType.RT_PREVIEW_AVAILABLE.getValue(),
                            ignoreCase = true
                        )
                        || type.equals(
                            NotificationType.RT_PARTICIPATION_REQUEST.getValue(),
                            ignoreCase = true
                        )
                    ) {
                        // These RT types all open the loop detail for sourceId.
                        val chatId = intent.extras!!.getString("sourceId", "")

                        val i = Intent(applicationContext, LoopDetailsActivity::class.java)
                        i.putExtra("chat_id", chatId)
                        startActivity(i)
                        finish()
                    } else if (type.equals(NotificationType.DELETE_RT.getValue(), ignoreCase = true)) {
                        // DELETE_RT opens the community named by parentId, not sourceId.
                        val communityId = intent.extras?.getString("parentId")
                        val i = Intent(applicationContext, CommunityDetailsActivity::class.java)
                        i.putExtra("community_id", communityId)
                        i.putExtra("isFromDeepLink", true)
                        startActivity(i)
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                        finish()
                    } else if (type.equals(NotificationType.IS_FROM_GALLERY.getValue(), ignoreCase = true)) {
                        // sharedUrl holds the stream URI text set in onCreate. Uri.parse throws on
                        // null, and the outer catch turns that into finish().
                        val uri = Uri.parse(intent.getStringExtra("sharedUrl"))
                        RedirectToGalleryVideo.redirectToTrim(this, uri)
                        finish()
                    } else if (type.equals(NotificationType.IS_FROM_EXTERNAL_APP.getValue(), ignoreCase = true)) {
                        // The shared text or link is stored in ShareLinkManager before
                        // getVideoUrlFromDs resolves it. The activity is not finished here.
                        val uri = Uri.parse(intent.getStringExtra("sharedUrl"))
                        if (uri != null) {
                            ShareLinkManager.setSharedUrl(uri.toString())
                            ShareLinkManager.getVideoUrlFromDs(this, uri)
                        }
                    } else if (type.equals(NotificationType.IS_FROM_EXTERNAL_APP_LINK.getValue(), ignoreCase = true)) {
                        // The progress dialog is shown and dismissed around starting the camera
                        // screen, within the same call.
                        BaseAPIService.showProgressDialog(this)
                        val sharedUrl = intent.getStringExtra("sharedUrl")
                        val i = Intent(this, CameraNewActivity::class.java)
                        i.putExtra("sharedUrl", sharedUrl)
                        i.putExtra("is_from_external_app_link", true)
                        i.putExtra("from", "post_in_loop")
                        i.putExtra("conv_type", VideoConvType.LOOP.getValue())
                        startActivity(i)
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                        BaseAPIService.dismissProgressDialog()
                        finish()
                    } else {
                        // Unknown types dismiss any BaseAPIService progress dialog, hide the
                        // keyboard and close.
                        BaseAPIService.dismissProgressDialog()
                        Utility.hideKeyboard(this)
                        finish()
                    }
                } else
                    finish()
            } else
                finish()
        } catch (exp: Exception) {
            // Any exception during routing closes the activity and prints the trace. This includes
            // a missing extras bundle hit by a non-null assertion and a failed BrandModel cast.
            finish()
            exp.printStackTrace()
        }
    }


    /**
     * In SDK mode links are never opened externally; the activity just finishes. Otherwise it
     * finishes first, which does not stop this method, and then opens the link.
     */
    fun openInBrowser(deepLink: Uri?) {
        if (SDKSettings.isFromSdk) {
            finish()
        }else {
            try {
                finish()
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = deepLink
                // The link is first aimed at the Chrome package. When that app is absent,
                // startActivity throws and the fallback below runs.
                intent.setPackage("com.android.chrome")
                startActivity(intent)
            } catch (exp: Exception) {
                try {
                    finish()
                    // The fallback targets the main activity of an app in CATEGORY_BROWSABLE, with
                    // the link as data. If that also fails, the error is only printed.
                    val selectorIntent = Intent.makeMainSelectorActivity(
                            Intent.ACTION_MAIN,
                            Intent.CATEGORY_BROWSABLE
                    )
                    selectorIntent.data = deepLink
                    startActivity(selectorIntent)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
    }

    /**
     * Confirms a logout on the "different account" path of a CB invite. The invite values are
     * carried into LogoutCallback together with the request start time.
     */
    fun showLogoutDialog(invitedBrand: BrandModel?,inviteId: String,invitedPhone: String,invitedEmail:String) {
        val mLogoutDialog = Dialog(this)
        mLogoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mLogoutDialog.setContentView(R.layout.common_simple_dialog_new)
        // The window gets a transparent background and full width before show(), so the layout's
        // own background and width apply.
        if (mLogoutDialog.window != null) {
            mLogoutDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mLogoutDialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        mLogoutDialog.show()
        val tvTitle = mLogoutDialog.findViewById<TextView>(R.id.dialog_title)
        val tvMsg = mLogoutDialog.findViewById<TextView>(R.id.dialog_message)
        val tvNo = mLogoutDialog.findViewById<TextView>(R.id.dialog_btn_cancel)
        val tvYes = mLogoutDialog.findViewById<TextView>(R.id.dialog_btn_yes)

        tvTitle.setText(R.string.log_out_of_genuin)
        tvMsg.text = resources.getString(R.string.txt_alert_logout)
        tvYes.text = resources.getString(R.string.txt_logout)

        // Declining closes both the dialog and the activity, abandoning the invite.
        tvNo.setOnClickListener {
            mLogoutDialog.dismiss()
            finish()
        }

        tvYes.setOnClickListener {
            mLogoutDialog.dismiss()

            // Without a network only a toast appears. The dialog is already dismissed, and the
            // activity stays open with nothing pending.
            if (Utility.isNetworkAvailable(this)) {
                val startTimeStamp = System.currentTimeMillis()
                BaseAPIService(
                    this,
                    "users/logout",
                    null,
                    true,
                   LogoutCallback(this,invitedBrand,inviteId,invitedPhone,invitedEmail,startTimeStamp),
                    "DELETE",
                    true
                )

                // The Log Out event is sent right after the request is created, before its result
                // is known.
                val tracksEvent =
                    EventPropertiesBuilder.build("event_record_screen", "feed",
                        "event_target_screen", "login")
                GenuInApplication.getInstance().sendEventLogs("Log Out", tracksEvent)
            } else {
                Utility.showToast(this, "Uh-oh. We can't connect to your internet. Please check your internet and try again.")
            }
        }
    }

    /**
     * Looks up a conversation video by uuid, sending an empty string when videoId is null.
     * ChatMetaCallback receives both ids.
     */
    fun fetchChatMetaAndRedirect(videoId: String?, chatId: String?) {
        val params = HashMap<String, Any>()
        params["type"] = DeepLinkType.CONVERSATION_VIDEO.value
        params["uuid"] = videoId ?: ""

        BaseAPIService(
            this, "deep_link/meta_data", true, params,
            ChatMetaCallback(this, videoId, chatId), "DEEP_LINK", true, true
        )
    }

    /**
     * Builds a non-cancelable error dialog from Constants.DEEP_LINK_BRAND_OBJ and
     * DEEP_LINK_INVITATION_ERROR_CODE, read at call time. Only the OK button closes it, and that
     * also finishes the activity.
     */
    fun showInviteErrorDialog() {
        val fromBrand=Constants.DEEP_LINK_BRAND_OBJ
        val errorDialogCode=Constants.DEEP_LINK_INVITATION_ERROR_CODE

        val inviteLinkExpireDialog = Dialog(this)
        inviteLinkExpireDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        inviteLinkExpireDialog.setContentView(R.layout.dialog_common_new)
        inviteLinkExpireDialog.getWindow()?.let {
            WindowStyleHelper.setBackgroundColor(Color.TRANSPARENT, it)
        }
        inviteLinkExpireDialog.getWindow()?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        inviteLinkExpireDialog.setCancelable(false)

        inviteLinkExpireDialog.show()
        val tvTitle = inviteLinkExpireDialog.findViewById<TextView>(R.id.dialog_title)
        val tvMsg = inviteLinkExpireDialog.findViewById<TextView>(R.id.dialog_message)
        val btnOK = inviteLinkExpireDialog.findViewById<CustomMaterialButton>(R.id.btnOkay)

        // Codes "5245" and "5246" each pick their own title and description strings. Any other
        // code leaves both title and message empty.
        tvTitle.text = if (errorDialogCode == "5245") {
           resources.getString(R.string.invite_link_expired)
        } else if (errorDialogCode == "5246") {
            resources.getString(R.string.error_title_5246)
        } else {
            ""
        }

        var errorDescString = ""
        if (errorDialogCode == "5245") {
            val errorDesc =
                resources.getString(R.string.link_expired_desc)
            // The brand name is the single format argument; a null brand passes null into the
            // description.
            errorDescString = FormatUtils.format(
                arrayOf<Any?>(fromBrand?.getName()),
                1,
                errorDesc,
                "format(...)"
            )
        } else if (errorDialogCode == "5246") {
            val errorDesc =
                resources.getString(R.string.error_desc_5246)
            errorDescString =
                FormatUtils.format(arrayOf<Any?>(fromBrand?.getName()), 1, errorDesc, "format(...)")
        }

        tvMsg.text = errorDescString
        btnOK.text = resources.getString(R.string.txt_Ok)

        btnOK.setOnClickListener {
            inviteLinkExpireDialog.dismiss()
            finish()
        }
    }

    /**
     * Bottom sheet for a CB invite when the invited user id did not match the logged-in account.
     * It shows the current user's nickname, phone or email, and picture, then either accepts the
     * invite or leads to logout.
     */
    fun showSelectProfileDialog(invitedBrand: BrandModel?,inviteId: String,invitedPhone: String,invitedEmail:String){
        val dialogSwitchAccount = BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme)
        val dialogView = layoutInflater.inflate(R.layout.bottom_sheet_select_profile, null)
        val cvContinue: MaterialCardView = dialogView.findViewById(R.id.cvContinue)
        val cvDifferentAccount: MaterialCardView = dialogView.findViewById(R.id.cvDifferentAccount)
        val dpView: DisplayPictureView = dialogView.findViewById(R.id.llDp)
        val tvContinue: TextView = dialogView.findViewById(R.id.tvContinueText)
        val tvPhone: TextView = dialogView.findViewById(R.id.tvPhone)

        val gson = Gson()
        // The user is read from the "user_object" preference JSON, and the nickname fills the
        // continue_as string.
        val userObj = gson.fromJson(SharedPrefUtils.getStringPreference(this, "user_object"), UserModel::class.java)
        TextFormatter.setFormattedText(arrayOf<Any?>(userObj.getNickname()), 1, resources.getString(R.string.continue_as), "format(...)", tvContinue)
        // The phone is shown formatted when present; otherwise the email is shown, unformatted, in
        // the same field.
        var userPhone=Utility.getCurrentUserPhone(this)
        if(!TextUtils.isEmpty(userPhone)){
            tvPhone.text=Utility.getFormattedNumber(this,userPhone)
        }
        else{
            userPhone=Utility.getCurrentUserEmail(this)
            tvPhone.text=userPhone
        }
        dpView.setDpWithImage(this, userObj.isAvatar ?: false, userObj.profileImage, userObj.profileImage, false)

        cvContinue.setOnClickListener {
            // The dismiss listener is removed before dismissing, so moving on to the next step
            // does not trigger the finish() that a plain dismissal causes.
            dialogSwitchAccount.setOnDismissListener(null)
            dialogSwitchAccount.dismiss()
            // Accepts the invite shown in this sheet. The click is logged afterwards with empty
            // properties.
            acceptCbInvite(invitedBrand,inviteId)

            val tracksEvent =HashMap<String, Any?>()
            GenuInApplication.getInstance().sendEventLogs("CB Invite Continue Clicked", tracksEvent)
        }

        cvDifferentAccount.setOnClickListener {
            dialogSwitchAccount.setOnDismissListener(null)
            dialogSwitchAccount.dismiss()
            // Only one contact is forwarded to the logout dialog: the phone when set, else the
            // email.
            if(!TextUtils.isEmpty(invitedPhone)) {
                showLogoutDialog(invitedBrand,inviteId,invitedPhone,"")
            }else{
                showLogoutDialog(invitedBrand,inviteId,"",invitedEmail)
            }
            val tracksEvent =HashMap<String, Any?>()
            GenuInApplication.getInstance().sendEventLogs("CB Invite Logout Clicked", tracksEvent)
        }

        dialogSwitchAccount.setContentView(dialogView)
        dialogSwitchAccount.setCancelable(true)
        // Back or an outside tap cancels the sheet and finishes the activity. A dismissal that was
        // not preceded by clearing the listener does the same.
        dialogSwitchAccount.setOnCancelListener { dialog: DialogInterface? ->
            finish()
        }
        dialogSwitchAccount.setOnDismissListener { dialog: DialogInterface? ->
            finish()
        }
        dialogSwitchAccount.show()
    }

    /**
     * Sends a POST to users/ks_cb_accept with the body {"invitation_id": inviteId};
     * AcceptCbInviteCallback receives the brand and the id. A failure building the request is only
     * logged, leaving the activity open.
     */
    fun acceptCbInvite(invitedBrand: BrandModel?,inviteId:String) {
        try {
            val `object` = JSONObject()
            `object`.put("invitation_id", inviteId)
            BaseAPIService(
                this,
                "users/ks_cb_accept",
                Utility.getRequestBody(`object`.toString()),
                true,
                AcceptCbInviteCallback(invitedBrand, this, inviteId),
                "POST",
                true
            )
        } catch (exp: Exception) {
            Utility.showLogException(exp)
        }
    }


    /**
     * Called from BCC_TO_CB_ADDED with the notification's sourceId as videoId and parentId as
     * brandId. Only brandId is sent, as brand_id; videoId goes to BrandMetaCallback.
     */
    fun fetchBrandMetaAndRedirect(videoId: String?, brandId: String?) {
        val params = HashMap<String, Any>()
        params["type"] = DeepLinkType.BRAND.value
        params["brand_id"] = brandId ?: ""
        BaseAPIService(
            this, "deep_link/meta_data", true, params,
            BrandMetaCallback(this, videoId), "DEEP_LINK", true, true
        )
    }
}
