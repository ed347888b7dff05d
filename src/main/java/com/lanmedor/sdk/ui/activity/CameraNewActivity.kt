/*
 * Hosts the recording and posting flow in one container. onCreate reads the chat id, the community
 * id and the community model from the intent. On a fresh start only, it adds either
 * CameraNewFragment for a loop question or PostToFragment with a copy of the intent extras, and
 * both go on the back stack. The remaining public fields and setters hold state the fragments
 * share through this activity, and the intent getters report how the flow was started.
 */
package com.lanmedor.sdk.ui.activity

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.ShareLinkManager
import com.lanmedor.sdk.custommodules.richlinkpreview.MetaData
import com.lanmedor.sdk.custommodules.richlinkpreview.RichPreview
import com.lanmedor.sdk.data.model.ActionModel
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.GroupModel
import com.lanmedor.sdk.data.model.SettingsModel
import com.lanmedor.sdk.data.model.VideoModel
import com.lanmedor.sdk.ui.fragment.AutoVideoPostFragment
import com.lanmedor.sdk.ui.fragment.CameraNewFragment
import com.lanmedor.sdk.ui.fragment.PostToFragment
import com.lanmedor.sdk.ui.fragment.VideoMergeAndPlayFragment
import com.lanmedor.sdk.ui.fragment.VideoPostFragment

/**
 * Recording/posting flow: hosts [PostToFragment] (with the starter's extras as its arguments) in
 * R.id.content and keeps the draft and the child fragments PostToFragment switches between; for a
 * loop's question (isLoopQnA, its loop in chat_id) it opens [CameraNewFragment] with its question box.
 */
class CameraNewActivity : AppCompatActivity() {

    /** A trim screen showing the recorded sections; refreshed after a retake. */
    interface TrimSectionView {
        fun refreshSectionView()
    }

    var timeStamp: String = ""
    var mergeAndPlayFragment: VideoMergeAndPlayFragment? = null
    var aiVideoPostFragment: AutoVideoPostFragment? = null
    var videoPostFragment: VideoPostFragment? = null
    var mCameraFragment: CameraNewFragment? = null
    var mRetakeFragment: Fragment? = null
    var videoTrimFragment: TrimSectionView? = null
    /**
     * Nullable, but it starts as an empty list.
     */
    var videoList: MutableList<VideoModel>? = ArrayList()
    var isRetake = false
    var retakeFileName = ""
    var group: GroupModel? = null
    var actionList: ArrayList<ActionModel> = ArrayList()
    var chatId: String? = null
    var communityModel: CommunityModel? = null
    var selectedCommunityId: String? = null
    var selectedCommunityHandle: String? = null
    var loopSettings: SettingsModel? = null
    var isCommunityResponseReady = false
    var loopName: String = ""
    /**
     * Kotlin would name this setter setSharedLinkOverlay, the same JVM signature as the function
     * of that name below. The setter is renamed to avoid the clash.
     */
    @set:JvmName("assignSharedLinkOverlay")
    var isSharedLinkOverlay = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_host)
        chatId = intent.getStringExtra("chat_id")
        selectedCommunityId = intent.getStringExtra("community_id")
        // The typed getSerializableExtra exists from API 33. Older versions use the deprecated
        // form with a nullable cast, which yields null when the extra is absent.
        communityModel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("community_model", CommunityModel::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("community_model") as CommunityModel?
        }
        // Fragments are added only when savedInstanceState is null, because after recreation the
        // fragment manager restores them itself. Adding them again would stack duplicates.
        if (savedInstanceState == null && intent.getBooleanExtra("isLoopQnA", false)) {
            mCameraFragment = CameraNewFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.content, mCameraFragment!!, "Camera")
                .addToBackStack("Camera").commit()
        } else if (savedInstanceState == null) {
            val fragment = PostToFragment()
            // The extras are copied into a new Bundle, or an empty one when the intent has none,
            // so the fragment's arguments are not the intent's own bundle.
            fragment.arguments = Bundle(intent.extras ?: Bundle())
            supportFragmentManager.beginTransaction()
                .add(R.id.content, fragment, "PostTo")
                .addToBackStack("PostTo").commit()
        }
    }

    /**
     * Each of these flag getters reads the starting intent and falls back to false when the extra
     * is absent.
     */
    fun isFromExternalApp(): Boolean = intent.getBooleanExtra("is_from_external_app", false)

    fun isFromExternalAppLink(): Boolean = intent.getBooleanExtra("is_from_external_app_link", false)

    fun getSharedUrl(): String? = intent.getStringExtra("sharedUrl")

    /** Reads the preview of the shared link: the link itself, or the page of a video shared from another app. */
    fun getSharedUrlMetaData(onSuccess: (MetaData) -> Unit, onFailure: (Exception) -> Unit) {
        // The elvis applies only to the else branch. An external share reads
        // ShareLinkManager.sharedUrl as is, while a missing sharedUrl extra becomes "".
        val url = if (isFromExternalApp()) ShareLinkManager.sharedUrl else getSharedUrl() ?: ""
        RichPreview(CameraNewActivityGetSharedUrlMetaDataRichPreviewClosure(onSuccess, onFailure)).getPreview(url)
    }

    fun isTextReply(): Boolean = intent.getBooleanExtra("isTextReply", false)

    /** The last fragment of the flow was pulled away: the flow is over. */
    fun onPullComplete() {
        finish()
        // Called right after finish, so the closing screen slides down instead of using the
        // default exit animation.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
    }

    fun setCommunityId(communityId: String?) {
        selectedCommunityId = communityId
    }

    fun setCommunityHandle(handle: String?) {
        selectedCommunityHandle = handle
    }

    fun setSettings(settings: SettingsModel?) {
        loopSettings = settings
    }

    fun setSharedLinkOverlay(show: Boolean) {
        isSharedLinkOverlay = show
    }
}
