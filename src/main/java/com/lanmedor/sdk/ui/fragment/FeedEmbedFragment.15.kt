/*
 * Hosts an embedded, swipeable feed of explore items and handles the extras around the video on
 * screen: link-out previews with optional CTA buttons, seek-bar sprite previews, one-time gesture
 * hints, storage-permission handling for downloads, and aligning a spark screenshot. The pager's
 * current position indexes into embedFeeds, so most helpers read the item on screen through that
 * index. Link-out ids gathered in embedList are sent in one request, and previews and CTA taps
 * each log an analytics event with matching fields. Gesture flags are written both to shared
 * preferences and to in-memory fields, so each hint is handled once per key.
 */
package com.lanmedor.sdk.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DownloadVideo
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GlideThumbnailTransformation
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.ContentSuggestionsViewModel
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.adapter.LinksPreviewAdapter
import com.bumptech.glide.Glide

import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Embed Fragment
 */
class FeedEmbedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, EmbedInterface,
    FeedMenuListInterface, BrandListInterface, FeedViewModelListener,
    EndOfFeedSuggestionPagerEventListener {
    /**
     * Used only after storage permission is granted, together with downloadUrl; both must be set
     * for the save to run.
     */
    private var downloadVideo: DownloadVideo? = null
    private var downloadUrl: String? = null
    private var brandFeed: Boolean = false
    private lateinit var feedViewPager: DiscreteScrollView
    private var feedAdapter: FeedRTAdapter? = null
    private var feedViewModel: FeedViewModel? = null
    private var binding: FragmentFeedEmbedBinding? = null
    private var isSwipeGestureShown = false
    /**
     * Holds the in-flight link-out request so a newer call can cancel it first.
     */
    private var apiService2: BaseAPIService? = null
    private var homeMenuGestureShown = false
    private var gestureCompleted: Boolean = false
    private var feedOptionsManager: FeedOptionsManager? = null
    private var handler: Handler? = null
    /**
     * Backing list for the pager; its indices match feedViewPager.currentItem.
     */
    private val embedFeeds = ArrayList<ExploreViewModel>()
    private var pendingFeeds = ArrayList<ExploreViewModel>()
    /**
     * Link-out ids to request; null entries are sent as 0.
     */
    private val embedList = ArrayList<Int?>()

    /**
     * Requires the pager's current item to be a valid index into embedFeeds.
     */
    private fun getFeedModel(): ExploreViewModel {
        return embedFeeds[feedViewPager.currentItem]
    }

    private fun callGetLinkOutDetails() {
        try {
            if (apiService2 != null) {
                // Any earlier request is cancelled before the new payload is built, so it is
                // cancelled even when the list turns out empty.
                apiService2?.cancelCall()
            }
            val postData = HashMap<String, Any>()
            // Keys are indexed form fields, e.g. embedList [5, null] gives linkouts_ids[0]=5 and
            // linkouts_ids[1]=0.
            for (i in embedList.indices) {
                postData["linkouts_ids[$i]"] = embedList[i] ?: 0
            }

            // An empty embedList sends no request.
            if (postData.isEmpty()) {
                return
            }
            val apiURL = "linkouts"
            apiService2 = BaseAPIService(context, apiURL, true, postData,
                LinkOutDetailsCallback(this),
                "GET_DATA", false)
        } catch (exe: Exception) {
            exe.printStackTrace()
        }
    }

    /**
     * showLinkOutPreview function helps to show linkOut preview, that fades in
     */
    private fun showLinkOutPreview(model: MessageModel) {
        val linkOuts = model.linkOuts
        // Only the first link-out of the message is previewed.
        val linkOutModel = linkOuts?.get(0)
        val isLinkOutsInAppBrowser = model.isLinkOutsInAppBrowser
        // The CTA is switched on only when both its text and its link are non-empty; this block
        // never switches it off.
        if(!TextUtils.isEmpty(linkOutModel?.ctaText) && !TextUtils.isEmpty(linkOutModel?.ctaLink)) {
            if (linkOutModel != null) {
                linkOutModel.isCTAEnabled = true
            }
        }

        // The preview is made visible at zero alpha so the animation below can fade it in.
        getLinkOutPreview()?.visibility = View.VISIBLE
        getLinkOutPreview()?.alpha= 0.0f
        getLinkOutPreview2()?.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        getLinkOutPreview2()?.adapter = activity?.let {
            LinksPreviewAdapter(
                it,
                linkOutModel?.links,
                linkOutModel?.isCTAEnabled ?: false,
                true,
                LinkOutPreviewListener(this, isLinkOutsInAppBrowser, model, linkOutModel)
            )
        }

        // The CTA card is shown and wired only for an enabled CTA; otherwise it is hidden so a
        // card from an earlier item does not linger.
        if(linkOutModel != null && linkOutModel.isCTAEnabled) {
            getCtaCardView()?.visibility = View.VISIBLE
            getCtaCardView()?.setOnClickListener{ onCtaButtonClicked(model, linkOutModel, isLinkOutsInAppBrowser, it) }

            if(!TextUtils.isEmpty(linkOutModel.ctaText)) {
                getCtaTextView()?.text = linkOutModel.ctaText
            }
        }
        else{
            getCtaCardView()?.visibility = View.GONE
        }

        // Fades the preview from 0 to 1 over 500 ms.
        getLinkOutPreview()?.animate()?.alpha(1.0f)?.setDuration(500)
            ?.setListener(LinkOutPreviewAnimatorListener(this))


        // The "Link Viewed" event records which content and link-out were shown, how many links it
        // has, and whether a CTA was offered.
        val postData = HashMap<String, Any>()
        postData["content_id"] = model.messageId ?: ""
        postData["content_category"] = "loop"
        postData["linkout_id"] = model.linkOutsId?.toInt() ?: 0
        postData["no_of_links"] = linkOutModel?.links?.size ?: 0
        if(linkOutModel != null && linkOutModel.isCTAEnabled) {
            postData["cta_button"] = "Yes"
        } else {
            postData["cta_button"] = "No"
        }

        // Thumbnail and text flags are logged only when there is exactly one link; with zero or
        // several links these keys are absent.
        if((linkOutModel?.links?.size ?: 0) == 1) {
            val linksModel = linkOutModel?.links?.get(0)
            if(!TextUtils.isEmpty(linksModel?.image)) {
                postData["thumbnail"] = "Yes"
            }
            else{
                postData["thumbnail"] = "No"
            }

            if(!TextUtils.isEmpty(linksModel?.title)) {
                postData["text"] = "Yes"
            }
            else{
                postData["text"] = "No"
            }
        }

        postData["event_record_screen"] = "feed_embed"
        postData["event_target_screen"] = "web"
        GenuInApplication.getInstance().sendEventLogs("Link Viewed", postData)
    }

    /**
     * progress is in milliseconds; nothing is drawn when the preview view is missing or the item
     * has no sprite image path.
     */
    private fun showSeekPreview(progress: Long) {
        val previewImageView = getPreviewImageView() ?: return

        val model = getFeedModel()
        if(!TextUtils.isEmpty(model.spriteImagePath)) {
            getPreviewDurationView()?.text =
                Utility.formatMinutesSeconds((progress / 1000).toInt())
            // The cache file name is the part of the sprite path after its last '/', so a cached
            // copy is found by name alone.
            val videoName: String =
                model.spriteImagePath.substring(model.spriteImagePath.lastIndexOf('/') + 1)
            val file = File(requireContext().cacheDir.absolutePath + File.separator + videoName)
            // A cached sprite is loaded from disk; otherwise the remote path is loaded into a
            // different target. Both pass the same progress to the transformation.
            if (file.exists()) {
                Glide.with(previewImageView)
                    .asBitmap()
                    .load(file.absolutePath)
                    .transform(GlideThumbnailTransformation(progress))
                    .into(SeekPreviewTarget(previewImageView))
            } else {
                Glide.with(previewImageView)
                    .asBitmap()
                    .load(model.spriteImagePath)
                    .transform(GlideThumbnailTransformation(progress))
                    .into(SeekPreviewFallbackTarget(previewImageView))
            }
        }
    }

    private fun showGestureGuidance(gestureType: GestureType) {
        // Hints apply only to brand feeds.
        if (brandFeed) {
            // Only an explicit false in the brand config turns hints off; a missing config or
            // value leaves them on.
            val gestureGuidance = SDKSettings.brandConfigs?.mobileConfigs?.gestureGuidance == false
            if (gestureGuidance) return

            when (gestureType) {
                GestureType.SWIPE_GESTURE -> {
                        // Each gesture is persisted under its own preference key the first time
                        // and then skipped for the rest of this fragment's life.
                        if (!isSwipeGestureShown) {
                            SharedPrefUtils.setBoolPreference(requireContext(), "swipe_gesture", true)
                            isSwipeGestureShown = true
                            binding!!.rlGestures.visibility = View.GONE
                        }
                }

                GestureType.PLAY_PAUSE_GESTURE -> {
                        // Play/pause and mute/unmute share isSingleTapGestureDone, so whichever
                        // comes first also stops the other from being recorded in this instance.
                        if (!isSingleTapGestureDone) {
                            SharedPrefUtils.setBoolPreference(requireContext(), "play_pause_gesture", true)
                            isSingleTapGestureDone = true
                            binding!!.rlGestures.visibility = View.GONE
                            gestureCompleted = true
                        }
                }

                GestureType.MUTE_UN_MUTE_GESTURE -> {
                        if (!isSingleTapGestureDone) {
                            SharedPrefUtils.setBoolPreference(requireContext(), "mute_un_mute_gesture", true)
                            isSingleTapGestureDone = true
                            binding!!.rlGestures.visibility = View.GONE
                            gestureCompleted = true
                        }
                }

                GestureType.DOUBLE_TAP_GESTURE -> {
                        if (!isScreenshotTaken) {
                            SharedPrefUtils.setBoolPreference(requireContext(), "double_tap_gesture", true)
                            isScreenshotTaken = true
                            binding!!.rlGestures.visibility = View.GONE
                            gestureCompleted = true
                        }
                }

                // Unlike the other cases, the home menu hint does not hide rlGestures.
                GestureType.HOME_MENU_GESTURE -> {
                        if (!homeMenuGestureShown) {
                            SharedPrefUtils.setBoolPreference(requireContext(), "home_menu_gesture", true)
                            homeMenuGestureShown = true
                            gestureCompleted = true
                        }
                }
                else -> {}
            }
        }
    }

    private var isScreenshotTaken = false
    private var isSingleTapGestureDone = false
    private var isSwipeGestureDone = false

    private var isActive = false

    /**
     * isGranted comes from the storage permission request; on grant, a pending download is saved
     * to the gallery.
     */
    private fun handleStoragePermissionResult(isGranted: Boolean) {
        if (isGranted) {
            if (downloadVideo != null) {
                if (!TextUtils.isEmpty(downloadUrl)) {
                    downloadVideo?.saveDownloadedLoopVideoToGallery(downloadUrl)
                }
            }
        } else {
            // The settings dialog appears only when the system says no rationale should be shown,
            // which after a denial means the app can no longer prompt for this permission.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity as Activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val builder = AlertDialog.Builder(activity as Activity)
                builder.setTitle(R.string.storage_permission_dialog_title)
                builder.setPositiveButton(R.string.txt_toolbar_settings) { _: DialogInterface, _: Int ->
                    val intent = Intent()
                    // A package URI built from the app's own package name opens its details page
                    // in system settings, where the permission can be granted by hand.
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri: Uri = Uri.fromParts("package", (activity as Activity).packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
                builder.setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
                builder.setMessage(R.string.not_allowed_storage)
                // Cancelling by back press or by tapping outside dismisses the dialog like the
                // negative button.
                builder.setOnCancelListener { obj: DialogInterface -> obj.dismiss() }
                builder.show()
            }
        }
    }

    private fun handleActivityResult(result: ActivityResult){
        // Any result other than OK is ignored.
        if (Activity.RESULT_OK == result.resultCode) {
            // The model is looked up by the feed menu position, which falls back to 0 when the
            // options manager is not set.
            val model = feedViewModel?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
            if (model != null)
            {
                // The adapter's current suggested communities are passed along with the model.
                ContentSuggestionsViewModel.suggestCommunities(requireContext(), model, SuggestCommunitiesCallback(this), true, feedAdapter?.suggestedCommunities)
            }

        }
    }


    /**
     * currentItem of -1 means no item is selected, so nothing is reset.
     */
    private fun resetLinkOutState(currentItem: Int) {
        if(currentItem == -1) return
        try {
            val model = embedFeeds[currentItem]
            // Only loop and clickable-post items carry link-out timers; other types are left
            // unchanged.
            if (model.type == ExploreVideoType.LOOP || model.type == ExploreVideoType.CLICKABLE_POST) {
                val loopsModel = model.obj as LoopsModel
                if(loopsModel.messages != null && (loopsModel.messages?.size ?: 0) > 0) {
                    // Only the last message of the loop is reset: its play count goes to 0 and its
                    // link-out timer is marked not started, so the link-out can be timed again
                    // from the beginning.
                    val messageModel = loopsModel.messages?.get((loopsModel.messages?.size ?: 0) - 1)
                    messageModel?.videoPlayCount = 0
                    messageModel?.setLinkoutTimerInitiated(false)
                }
            }
        }
        catch (exe: Exception){
            exe.printStackTrace()
        }
    }

    private fun onCtaButtonClicked(
        messageModel: MessageModel,
        linkOutModel: LinkOutModel?,
        isLinkOutsInAppBrowser: Boolean,
        it: View?
    ) {
        // Carries the same fields as the "Link Viewed" event, plus the CTA link, with cta_button
        // always "Yes".
        val postData = HashMap<String, Any>()
        postData["content_id"] = messageModel.messageId ?: ""
        postData["content_category"] = "loop"
        postData["linkout_id"] = messageModel.linkOutsId?.toInt() ?: 0
        postData["no_of_links"] = linkOutModel?.links?.size ?: 0
        postData["link"] = linkOutModel?.ctaLink ?: ""
        postData["cta_button"] = "Yes"

        if((linkOutModel?.links?.size ?: 0) == 1) {
            val linksModel = linkOutModel?.links?.get(0)
            if(!TextUtils.isEmpty(linksModel?.image)) {
                postData["thumbnail"] = "Yes"
            }
            else{
                postData["thumbnail"] = "No"
            }

            if(!TextUtils.isEmpty(linksModel?.title)) {
                postData["text"] = "Yes"
            }
            else{
                postData["text"] = "No"
            }
        }

        postData["event_record_screen"] = "feed_embed"
        postData["event_target_screen"] = "web"
        GenuInApplication.getInstance().sendEventLogs("Link CTA Button Clicked", postData)

        // The message's in-app-browser flag decides which opener handles the CTA link; both
        // receive the same link, which may be null.
        if (isLinkOutsInAppBrowser) {
            Utility.openNormalLink(
                activity, linkOutModel?.ctaLink
            )
        } else {
            Utility.openSocialLink(
                activity, linkOutModel?.ctaLink
            )
        }
    }

    /**
     * alignSparkScreenshot
     *
     * Moves the spark screenshot to the on-screen position of the spark layout
     *
     * */
    private fun alignSparkScreenshot(binding: FragmentFeedEmbedBinding) {
        // Both positions are in screen coordinates, so their difference is the spark layout's
        // offset inside the screenshot's parent.
        val positionSparkLayout = IntArray(2)
        getSparkParentLayout()?.getLocationOnScreen(positionSparkLayout)
        val topLeftX = positionSparkLayout[0]
        val topLeftY = positionSparkLayout[1]

        val positionScreenshotLayout = IntArray(2)
        (binding.ivSparkScreenshot.parent as View).getLocationOnScreen(positionScreenshotLayout)

        // Example: spark layout at (100, 400) and parent at (0, 150) give x = 100 and y = 250. If
        // the spark layout is missing, its position stays (0, 0) and the offsets become the
        // negative of the parent's position.
        val targetX = (topLeftX - positionScreenshotLayout[0]).toFloat()
        val targetY = (topLeftY - positionScreenshotLayout[1]).toFloat()

        // View x and y are relative to the parent, which is why the parent's screen position is
        // subtracted above.
        binding.ivSparkScreenshot.x = targetX
        binding.ivSparkScreenshot.y = targetY
    }

    companion object
}
