package com.lanmedor.sdk.ui.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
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
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.databinding.FragmentFeedProfileBinding
import com.lanmedor.sdk.ui.activity.LoopDetailsActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONException
import org.json.JSONObject

class FeedProfileFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>{
    private lateinit var binding: FragmentFeedProfileBinding
    private lateinit var feedViewPager: DiscreteScrollView
    private val profileFeeds = ArrayList<ExploreViewModel>()
    private var lastActionTime: Long = 0
    private var isFeedLoaded = false
    private var isBrand = false
    private var pageSession: String = ""
    private var tooltip: SimpleTooltip? = null
    private var isDestroyedView = false
    private var feedAdapter: FeedRTAdapter? = null
    private var reportDialog: BottomSheetDialog? = null
    private var moreOptionsSheet: BottomSheetDialog? = null
    private var bottomSheetView: View? = null

    companion object {
        @JvmStatic
        fun newInstance(
            messageId: String,
            userName: String,
            userId: String,
            isCommentOpen: Boolean,
            currentTab: Int,
            isBrand: Boolean = false,
            brandId: Int = 0,
            pageSession: String = ""
        ): FeedProfileFragment {
            return FeedProfileFragment().apply {
                arguments = Bundle().apply {
                    putString("pageSession", pageSession)
                    putString("fromMessageId", messageId)
                    putString("userName", userName)
                    putString("userId", userId)
                    putBoolean("isCommentOpen", isCommentOpen)
                    putInt("currentTab", currentTab)
                    putBoolean("isBrand", isBrand)
                    putInt("brandId", brandId)
                }
            }
        }
    }

    fun removeFeedByConvId(convId: String, status: Boolean) {
        try {
            //removes a particular feed and update the adapter
            var position = feedViewPager.currentItem
            val feed = profileFeeds.find { it.convId == convId } ?: return
            val index = profileFeeds.indexOf(feed)
            //if the current item is the last one, move to the previous post, otherwise to the next one
            if (!status) {
                if (position > 0) {
                    if (position == profileFeeds.size - 1)
                        feedViewPager.scrollToPosition(--position)
                    else
                        feedViewPager.scrollToPosition(++position)
                } else
                    feedViewPager.scrollToPosition(0)//if position == 0
            }
            profileFeeds.remove(feed)
            feedAdapter?.notifyItemRemoved(index)
            feedAdapter?.notifyItemRangeChanged(index, profileFeeds.size - index)
            if (profileFeeds.isEmpty()) {
                activity?.onBackPressed()
                activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    private fun openLoopDetails(exploreVideoModel: ExploreViewModel, view: View) {
        if (Utility.isMultipleTimeClicked()) {
            return
        }
        moreOptionsSheet?.dismiss()

        val isWelcomeLoop =
            if (exploreVideoModel.type == ExploreVideoType.LOOP || exploreVideoModel.type == ExploreVideoType.CLICKABLE_POST) {
                (exploreVideoModel.obj as LoopsModel).isWelcomeLoop
            } else {
                false
            }
        val feedId = exploreVideoModel.feedId
        val intent = Intent(context, LoopDetailsActivity::class.java)
        intent.putExtra("chat_id", feedId)
        intent.putExtra("is_welcome_loop", isWelcomeLoop)
        activity?.startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    private fun onReportVideoClicked(view: View) {
        if (Utility.isMultipleTimeClicked())
            return

        moreOptionsSheet?.dismiss()
        val newEventData = Properties()
        sendFeedEvent("Report Video Clicked", newEventData, feedViewPager.currentItem)
        openBottomSheetDialogForReport()
    }


    private fun onErrorRetryClicked(errorDialog: Dialog, view: View) {
        errorDialog.dismiss()
        playCurrentVideo()
    }

    private fun onReportDialogClosed(dialogInterface: DialogInterface) {
        playCurrentVideo()
        val newEventData = Properties()
        sendFeedEvent("Report Video Closed", newEventData, feedViewPager.currentItem)
    }

    private fun resetVideoAt(position:Int) {
        getTextureVideoView(position)?.let {
            if (it.player == null) return
            it.player?.seekTo(0)
            it.player?.playWhenReady = false
            it.alpha = 0f

            if (profileFeeds.size <= position) return
            val descText = findDescriptionTextView(position)
            val descLayout = getDescriptionTextView(position)
            val descBgLayout = getOverlayView(position)


            if (descText != null && descLayout != null && descBgLayout != null) {
                descBgLayout.visibility = View.GONE
                descText.visibility = View.GONE
                descLayout.visibility = View.VISIBLE
            }
        }
    }

    fun getLinkOutPreview(position: Int): CardView? {
        return feedViewPager.findViewWithTag("card_link_out_preview" + position)
    }

    fun getAdLinkOutPreview(position: Int): CardView? {
        return feedViewPager.findViewWithTag("card_ad_link_out_preview" + position)
    }

    private fun noOp() {

    }

    private fun enableSubmitButton(btnSubmit: CustomMaterialButton?, group: RadioGroup?, checkedId: Int) {
        btnSubmit?.setEnableDisable(true)
    }

    private fun submitReport(group: RadioGroup?, view: View) {
        try {
            reportDialog?.dismiss()
            if (profileFeeds.size == 0)
                return
            val selectedRadioButtonID: Int? = group?.checkedRadioButtonId
            var selectedRadioButton: RadioButton? = null

            if (selectedRadioButtonID != null) {
                // find the radiobutton by returned id
                selectedRadioButton = bottomSheetView?.findViewById(selectedRadioButtonID)
            }
            val text = selectedRadioButton?.text.toString()
            val type = selectedRadioButton?.tag.toString().toInt()

            val feed = profileFeeds[feedViewPager.currentItem]
            val convId = feed.convId

            val newEventData = Properties()
            newEventData.put("reason", text)

            sendFeedEvent("Video Reported", newEventData, feedViewPager.currentItem)

            if (feed.type == ExploreVideoType.LOOP || feed.type == ExploreVideoType.CLICKABLE_POST) {
                sendReport(type, convId, text)
            } else {
                moreOptionsSheet!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendReport(position: Int, convId: String?, feedback: String) {
        try {
            //Close the report dialog and call the api
            reportDialog?.dismiss()
            val startTimeMillis = System.currentTimeMillis()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("content_id", convId)
                jsonObject.put("type", 2)
                val feedbackJsonObject = JSONObject()
                feedbackJsonObject.put("type", position)
                feedbackJsonObject.put("text", feedback)
                jsonObject.put("feedback", feedbackJsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            BaseAPIService(
                context,
                "report",
                Utility.getRequestBody(jsonObject.toString()),
                true,
                FeedProfileFragmentSendReportClosure(this,startTimeMillis),
                "POST",
                true
            )
        } catch (ex: java.lang.Exception) {
            Utility.showLogException(ex)
        }
    }

    private fun updateMuteIcon(ivSound: ImageView?) {
        ivSound?.visibility =
            if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED || GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) View.VISIBLE else View.GONE
    }

    private fun toggleDescription(show: Boolean) {
        val desc = getDescriptionView()
        val singleDescLayout = this.singleDescLayout
        val overlay = overlayLayout

        if (desc == null || singleDescLayout == null || overlay == null) return
        if (show) {
            overlay.visibility = View.VISIBLE
            desc.visibility = View.VISIBLE
            desc.post {

                desc.resetScroll()
            }
            singleDescLayout.visibility = View.GONE
        } else {
            overlay.visibility = View.GONE
            desc.visibility = View.GONE
            singleDescLayout.visibility = View.VISIBLE
        }
    }

    private fun TextView.resetScroll() = this.scrollTo(0, 0)

    override fun onScrollEnd(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {
    }
    private fun sendFeedEvent(
        s: String,
        newEventData: Properties,
        position: Int
    ) {
        if (profileFeeds.size <= position)
            return
        when (s) {
            "Video Started", "Swipe Down", "Swipe Up", "Video Third Quartile", "Video Watched", "Video First Quartile" -> newEventData.put(
                "content_id",
                profileFeeds[position].convId
            )
            else -> newEventData.put("content_id", profileFeeds[position].feedId)
        }
        newEventData.put("content_category", "loop")
        newEventData.put("event_record_screen", getProfileSourceType())
        newEventData.put("event_target_screen", "none")
        if (s.equals("Video Saved", true)) //video saved is logged with the event log type
            GenuInApplication.getInstance()
                .sendEventLogs(s, newEventData, LogType.EVENT)
        else
            GenuInApplication.getInstance().sendEventLogs(s, newEventData)
    }
}
