/*
 * Runs an embedded feed inside a DiscreteScrollView and keeps the items in embedFeeds, whose
 * indices are passed to FeedRTAdapter change notifications, so the list and adapter must change
 * together. Removing an item first moves the pager off the current page, then updates the list and
 * adapter, and leaves the activity once nothing is left. Reporting runs from the checked radio
 * button in overlayView through submitReport, which logs an event with sendFeedEvent and then
 * posts a JSON report with sendReport. Analytics events are tagged with the feed_embed screen, and
 * the factory methods pack their arguments into the fragment's Bundle.
 */
package com.lanmedor.sdk.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.LogType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class FeedEmbedFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>,
    EmbedInterface, FeedMenuListInterface, BrandListInterface, FeedViewModelListener, EndOfFeedSuggestionPagerEventListener {

    /**
     * Dismissed by both sendReport and submitReport before a report is sent, so the sheet closes
     * even if the request fails.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    private var params: HashMap<String, Any>? = null
    private lateinit var binding: FragmentFeedEmbedBinding

    private var isPaused = false

    private var feedAdapter: FeedRTAdapter? = null
    private lateinit var feedViewPager: DiscreteScrollView
    private var tooltip: SimpleTooltip? = null

    /**
     * submitReport looks up the checked radio button inside this view, so it must hold the report
     * options when a report is submitted.
     */
    private var overlayView: View? = null

    /**
     * submitReport dismisses this for items whose type is neither LOOP nor CLICKABLE_POST, because
     * those items are never sent to the report endpoint.
     */
    private var bottomSheetDialog2: BottomSheetDialog? = null

    /**
     * Indexed by the pager's current item in submitReport and by event positions in sendFeedEvent.
     */
    private val embedFeeds: ArrayList<ExploreViewModel> = ArrayList()
    private var initTime : Long = 0
    private var delayedTask: Runnable? = null
    /**
     * logVideoInview sends nothing while this is null or empty.
     */
    private var embedId: String? = null
    private var currentCommunityId: String? = null

    /**
     * Does nothing when no item has this convId, and any exception is only printed. If the item
     * was not reported or blocked, the pager moves before removal: from the last page it steps
     * back, from a middle page it steps forward, and on page 0 it stays at 0. For example, with 5
     * items, current 4 scrolls to 3 and current 2 scrolls to 3. The move uses the pager's current
     * position, not the removed item's index.
     */
    private fun removeFeedItem(convId: String, isReportedOrBlocked: Boolean) {
        try {
            var currentPosition = feedViewPager.getCurrentItem()
            val feedItem = embedFeeds.find { it.convId == convId }
            feedItem?.let {
                val index = embedFeeds.indexOf(it)
                if(!isReportedOrBlocked){
                    if (currentPosition > 0) {
                        if (currentPosition == embedFeeds.size - 1) {
                            feedViewPager.scrollToPosition(--currentPosition)
                        } else {
                            feedViewPager.scrollToPosition(++currentPosition)
                        }
                    } else {
                        feedViewPager.scrollToPosition(0)
                    }
                }

                embedFeeds.remove(it)
                feedAdapter?.notifyItemRemoved(index)
                // Rebinds every item after the removed one so their positions refresh. For
                // example, removing index 1 from 5 items leaves 4 items and notifies the range (1,
                // 3).
                feedAdapter?.notifyItemRangeChanged(index, embedFeeds.size - index)
                // With no items left, the activity is backed out with a slide animation.
                if(embedFeeds.isEmpty()){
                    activity?.onBackPressed()
                    activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Does nothing unless all three views exist. A granted result shows the full description and
     * hides the single-line layout, and a denied result does the reverse.
     */
    private fun handleStoragePermissionResult(isGranted: Boolean) {
        val currentDescOverlayView = getCurrentDescriptionView()
        val singleDescLayout = getSingleDescLayout()
        val descLayout = getDescLayout()

        if (currentDescOverlayView == null || singleDescLayout == null || descLayout == null) return

        if (isGranted) {
            descLayout.visibility = View.VISIBLE
            currentDescOverlayView.visibility = View.VISIBLE
            // Posting defers the scroll reset until the newly visible view is processed, so the
            // description starts at its top.
            currentDescOverlayView.post {
                resetScroll(currentDescOverlayView)
            }
            singleDescLayout.visibility = View.GONE
        } else {
            descLayout.visibility = View.GONE
            currentDescOverlayView.visibility = View.GONE
            singleDescLayout.visibility = View.VISIBLE
        }
    }
    /**
     * The community id is read with a safe call, so it can be logged as null.
     */
    private fun logVideoInview(videoId: String, feed: LoopsModel) {
        if(TextUtils.isEmpty(embedId)){
            return
        }
        val params = HashMap<String, Any?>()
        params["event_record_screen"] = "feed_embed"
        params["event_target_screen"] = "none"
        params["embed_id"] = embedId
        params["video_id"] = videoId
        params["community_id"] = feed.community?.communityId
        params["chat_id"] = feed.chatId
        GenuInApplication.getInstance().sendEventLogs("Video Inview", params)

    }

    /**
     * Sends nothing when pos is past the end of embedFeeds. Swipe and playback events use the
     * item's convId as content_id, and every other event uses its feedId. Only "Video Saved"
     * (matched ignoring case) goes through the overload that takes LogType.EVENT.
     */
    private fun sendFeedEvent(eventName: String, properties: Properties, pos: Int) {
        if(embedFeeds.size > pos) {
            when (eventName) {
                "Swipe Down", "Video First Quartile", "Video Watched", "Video Third Quartile", "Swipe Up", "Video Started" ->
                    properties.put("content_id", embedFeeds.get(pos).convId)
                else ->
                    properties.put("content_id", embedFeeds.get(pos).feedId)
            }
            properties.put("content_category", "loop")
            properties.put("event_record_screen", "feed_embed")
            properties.put("event_target_screen", "none")
            if(eventName.equals("Video Saved", true)) {
                GenuInApplication.getInstance().sendEventLogs(eventName, properties, LogType.EVENT)
            } else {
                GenuInApplication.getInstance().sendEventLogs(eventName, properties)
            }

        }
    }

    /**
     * Despite its name, feedId carries the reason type taken from the radio button tag. The body
     * has the shape {content_id, type: 2, feedback: {type, text}}. If building the JSON fails, the
     * error is printed and whatever was already put is still posted. tStart is handed to
     * SendReportListener along with the fragment.
     */
    private fun sendReport(feedId: Int, convId: String?, description: String?) {
        try {
            if(bottomSheetDialog != null){
                bottomSheetDialog!!.dismiss()
            }

            val tStart = System.currentTimeMillis()
            val feedback = JSONObject()
            try {
                feedback.put("content_id", convId)
                feedback.put("type", 2)
                val feedBackData = JSONObject()
                feedBackData.put("type", feedId)
                feedBackData.put("text", description)
                feedback.put("feedback", feedBackData)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val sendReportServiceListener = SendReportListener(this, tStart)
            BaseAPIService(
                context, "report", Utility.getRequestBody(
                    feedback.toString()), true, sendReportServiceListener, "POST", true
            )
        } catch (ex: Exception) {
            Utility.showLogException(ex)
        }
    }

    override fun onScrollEnd(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {

    }

    companion object {

        /**
         * Any selection enables the submit button, because the group and the checked id are not
         * inspected.
         */
        private fun enableButton(osSubmitModeBtn: CustomMaterialButton?, rg: RadioGroup, checkedId: Int) {
            osSubmitModeBtn?.setEnableDisable(true)
        }

        /**
         * Closes the sheet first, then returns early when the feed is empty. The checked button's
         * tag must parse as an Int; otherwise the exception is caught and nothing is reported or
         * logged.
         */
        private fun submitReport(feedEmbedFragment: FeedEmbedFragment, rg: RadioGroup?, view: View) {
            try {
                if(feedEmbedFragment.bottomSheetDialog != null){
                    feedEmbedFragment.bottomSheetDialog!!.dismiss()
                }
                if(feedEmbedFragment.embedFeeds.size == 0){ return}
                val checkedRadioButtonId =  rg?.checkedRadioButtonId
                var reason = ""
                var type: Int
                val rb = checkedRadioButtonId?.let { feedEmbedFragment.overlayView?.findViewById<RadioButton>(it) }
                reason = rb?.text.toString()
                type = rb?.tag.toString().toInt()

                // The report always targets the item currently shown in the pager, not the item
                // that opened the sheet.
                val exploreViewModel = feedEmbedFragment.embedFeeds[feedEmbedFragment.feedViewPager.currentItem]
                val convId = exploreViewModel.convId

                val properties = Properties()
                properties.put("reason", reason)

                feedEmbedFragment.sendFeedEvent("Video Reported", properties, feedEmbedFragment.feedViewPager.currentItem)
                // The types are compared by reference, so only the LOOP and CLICKABLE_POST
                // constants reach the report endpoint.
                if (exploreViewModel.type === ExploreVideoType.LOOP || exploreViewModel.type === ExploreVideoType.CLICKABLE_POST) {
                    feedEmbedFragment.sendReport(type, convId, reason)
                } else {
                    feedEmbedFragment.bottomSheetDialog2!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The icon shows when audio is muted, whether by the user or by losing audio focus, and is
         * hidden in every other state.
         */
        private fun updateAudioIcon(currentDescOverlayView: ImageView?) {
            if(currentDescOverlayView == null){
                return
            }
            currentDescOverlayView.visibility = if(GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED || GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)  View.VISIBLE else View.GONE
        }

        private fun resetScroll(tv: TextView) {
            tv.scrollTo(0, 0)
        }

        private fun doNothing(){}

        /**
         * Stores only "pos" in the arguments, without any embed id.
         */
        @JvmStatic
        fun newInstance(pos: Int): FeedEmbedFragment {
            val front = FeedEmbedFragment()
            val back = Bundle()
            back.putInt("pos", pos)
            front.setArguments(back)
            return front
        }

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            embedId: String,
            uniqueId: String? = "",
            interactionDeepLink: String? = "",
            isDirectDeepLinkEnabled: Boolean? = false,
            ssoToken: String? = "",
            params: HashMap<String, Any>? = null,
            contextualParams: HashMap<String, Any>? = null,
            isShowProfileEnabled: Boolean? = false,
            isDirectDeepLinkWithLoginEnabled: Boolean? = false
        ): FeedEmbedFragment {

            val front = FeedEmbedFragment()
            val back = Bundle()
            back.putString("embedId", embedId)
            back.putString("uniqueId", uniqueId)
            back.putString("interactionDeepLink", interactionDeepLink)
            back.putBoolean("isDirectDeepLinkEnabled", isDirectDeepLinkEnabled ?: false)
            back.putString("ssoToken", ssoToken)
            back.putSerializable("params", params)
            back.putSerializable("contextualParams", contextualParams)
            back.putBoolean("isShowProfileEnabled", isShowProfileEnabled ?: false)
            back.putBoolean("isDirectDeepLinkWithLoginEnabled", isDirectDeepLinkWithLoginEnabled ?: false)
            front.setArguments(back)
            return front
        }


        private fun dismissGestureTooltip(){
        }

    }
}
