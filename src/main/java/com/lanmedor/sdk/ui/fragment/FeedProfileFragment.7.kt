package com.lanmedor.sdk.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DownloadVideo
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.EditPostEvent
import com.lanmedor.sdk.data.eventbus.MessageUpdateEvent
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.databinding.FragmentFeedProfileBinding
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.adapter.LinksPreviewAdapter
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip

class FeedProfileFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder?>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?> {
    private var binding: FragmentFeedProfileBinding? = null
    private var isAutoPlayEnabled: Boolean = false
    private var isBrand: Boolean = false
    private var brandId = 0
    private val profileFeeds = ArrayList<Any>()
    private var currentPosition = -1
    private var userName: String = ""
    private var userId: String = ""
    private var feedAdapter: FeedRTAdapter? = null
    private var tooltip: SimpleTooltip? = null
    private var pageSession: String = ""
    private var apiService: BaseAPIService? = null
    private var downloadVideo: DownloadVideo? = null
    private var linkOutUrl: String? = null
    private lateinit var feedViewPager: DiscreteScrollView

    private var linkOutTimer: FeedProfileFragmentShowLinkOutsClosure? = null

    private fun findDescriptionTextView(position: Int): TextView? {
        return feedViewPager.findViewWithTag("tv_desc$position")
    }

    private val adLinkOutPreviewCard: CardView?
        get() {
            return feedViewPager.findViewWithTag("card_ad_link_out_preview" + feedViewPager.getCurrentItem())
        }
    private val linkOutsIds = ArrayList<Int?>()

    private fun onVideoDeleteDialogDismissed(dialog: DialogInterface?) {
        playCurrentVideo()
    }

    fun callApiForProfileFeed(fromVideoId: String = "", firstVideoId: String = "", lastVideoId: String = "") {
        val params = HashMap<String, Any>()
        val url = if (isBrand) {
            params["brand_id"] = brandId
            "feed/brand"
        } else {
            params["user_id"] = userId
            "profile/feed"
        }

        if (!TextUtils.isEmpty(this.pageSession)) {
            params["page_session"] = this.pageSession
        }

        if (!TextUtils.isEmpty(fromVideoId)) {
            params["from_video_id"] = fromVideoId
        } else if (!TextUtils.isEmpty(firstVideoId)) {
            params["first_video_id"] = firstVideoId
        } else if (!TextUtils.isEmpty(lastVideoId)) {
            params["last_video_id"] = lastVideoId
        }

        isAutoPlayEnabled = true
        BaseAPIService(
            activity, url, true, params,
            FeedProfileFragmentCallApiForProfileFeedClosure(this, params, fromVideoId, firstVideoId, lastVideoId),
            "GO_GET_DATA", false
        )
    }

    private fun handleEditPostEvent(event: EditPostEvent) {
        var loopsModel: LoopsModel? = null
        var messageModel: MessageModel? = null
        val messageJson = event.getMessageJsonObj()
        val messageId = if (messageJson != null) messageJson.optString("message_id", "") else null
        for (i in profileFeeds.indices) {
            val model = profileFeeds[i] as ExploreViewModel
            if (model.type === ExploreVideoType.LOOP || model.type === ExploreVideoType.CLICKABLE_POST
            ) {
                loopsModel = model.obj as LoopsModel
                messageModel = if (loopsModel.getMessages() != null) loopsModel.getMessages()
                    ?.get(loopsModel.getMessages()!!.size - 1) else null
                if (messageId == if (messageModel != null) messageModel.getMessageId() else null) {
                    // Update the message model
                    Utility.updateMessageModelAfterEditPost(messageJson, messageModel)

                    // Show UI updates
                    if (messageJson != null && messageJson.has("description_text")) {
                        // Find the correct view holder based on position i
                        val holder = feedViewPager
                            .findViewHolderForAdapterPosition(i) as FeedRTAdapter.ViewHolder?
                        if (holder != null && feedAdapter != null) {
                            feedAdapter!!.showLoopGroupInfo(holder, loopsModel)
                        }
                    }
                    if (messageJson != null && messageJson.has("linkouts")
                            && messageId == (profileFeeds[feedViewPager.currentItem] as ExploreViewModel).getConvId()
                            && linkOutPreviewView != null) {
                        val isLinkoutVisible = linkOutPreviewView?.visibility == View.VISIBLE
                        hideViewsForPosition(feedViewPager.currentItem)
                        messageModel?.setLinkoutTimerInitiated(false)
                        if (messageModel?.getLinkOuts() != null && messageModel.getLinkOuts()!!.size > 0) {
                            if (isLinkoutVisible) {
                                showLinkOutPreview(messageModel)
                            } else {
                                if (linkOutTimer != null) {
                                    linkOutTimer!!.cancel()
                                }
                                if (linkOutPreviewView == null) {
                                    return
                                }
                                if (linkOutPreviewView?.visibility != View.VISIBLE) {
                                    linkOutTimer = FeedProfileFragmentShowLinkOutsClosure(
                                        this, messageModel,
                                        SDKSettings.linkoutDelay(), SDKSettings.linkoutDelay()
                                    )
                                    linkOutTimer!!.start()
                                }
                            }
                        }
                    }
                    break
                }
            }
        }
    }

    private fun handleMessageDeleted(event: MessageUpdateEvent) {
        if (!TextUtils.isEmpty(event.messageId) && event.isDeleted) {
            removeFeedByConvId(event.messageId!!, true)
        }
    }

    private fun handleStoragePermissionResult(isGranted: Boolean) {
        if (isGranted) {
            if (downloadVideo != null && !TextUtils.isEmpty(linkOutUrl)) {
                if (downloadVideo != null) downloadVideo!!.saveDownloadedLoopVideoToGallery(
                    linkOutUrl
                )
            }
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity as Activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                val builder = AlertDialog.Builder(activity as Activity)
                builder.setTitle(R.string.storage_permission_dialog_title).setPositiveButton(
                    R.string.txt_toolbar_settings
                ) { dialog: DialogInterface?, which: Int ->
                    this.openAppSettings(
                        dialog,
                        which
                    )
                }.setNegativeButton(
                    R.string.cancel
                ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                    .setMessage(R.string.not_allowed_storage)
                    .setOnCancelListener { dialog: DialogInterface ->
                        this.dismissDialogOnly(
                            dialog
                        )
                    }
                builder.show()
            }
        }
    }


    private fun openAppSettings(dialog: DialogInterface?, which: Int) {
        val intent: Intent
        intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", (activity as Activity).packageName, null)
        startActivity(intent)
    }

    private fun dismissDialogOnly(dialog: DialogInterface) {
        dialog.dismiss()
    }

    private fun onEditPostResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            Utility.showPostEditedSnackBar(activity)
        }
    }

    private fun callGetLinkOutDetails() {
        try {
            if (apiService != null) {
                apiService!!.cancelCall()
            }

            val params = HashMap<String, Any>()
            for (i in linkOutsIds.indices) {
                params["linkouts_ids[$i]"] = if (linkOutsIds[i] != null) linkOutsIds[i]!! else 0
            }

            if (params.isEmpty()) {
                return
            }

            apiService = BaseAPIService(
                context, "linkouts", true, params, FeedProfileFragmentCallGetLinkOutDetailsClosure(this), "GET_DATA", false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showLinkOutPreview(messageModel: MessageModel) {
        val linksModel = if (messageModel.getLinkOuts() != null) messageModel.getLinkOuts()
            ?.get(0) else null
        val isInAppBrowserEnabled = messageModel.isLinkOutsInAppBrowser()

        if (linksModel != null && !TextUtils.isEmpty(
                linksModel.getCtaText()
            ) && !TextUtils.isEmpty(linksModel.getCtaLink())
        ) {
            linksModel.isCTAEnabled = true
        }

        if (linkOutPreviewView != null) {
            linkOutPreviewView!!.visibility = View.VISIBLE
        }
        if (linkOutPreviewView != null) {
            linkOutPreviewView!!.setAlpha(0f)
        }
        if (linkOutPreviewView2 != null) {
            linkOutPreviewView2!!.setLayoutManager(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false))
        }
        if (linkOutPreviewView2 != null) {
            linkOutPreviewView2!!.setAdapter(
                if (activity != null
                )
                    LinksPreviewAdapter(
                        activity!!, linksModel?.getLinks(), linksModel?.isCTAEnabled ?: false, true,
                        FeedProfileFragmentShowLinkOutPreviewClosure1x1(
                            this, isInAppBrowserEnabled, messageModel, linksModel
                        )
                    )
                else null
            )
        }

        if (linksModel != null && linksModel.isCTAEnabled) {
            if (ctaCardView != null) {
                ctaCardView!!.visibility = View.VISIBLE
            }
            if (ctaCardView != null) {
                ctaCardView!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val params = HashMap<String, Any>()
                        params["content_id"] = messageModel.getMessageId() ?: ""
                        params["content_category"] = "loop"
                        params["linkout_id"] = messageModel.getLinkOutsId() ?: 0
                        params["no_of_links"] =
                            if (linksModel.getLinks() != null) linksModel.getLinks()!!.size else 0
                        params["link"] = linksModel.getCtaLink() ?: ""
                        params["cta_button"] = "Yes"
                        if (linksModel.getLinks() != null && linksModel.getLinks()!!.size == 1) {
                            params["thumbnail"] =
                                if (!TextUtils.isEmpty(linksModel.getLinks()!!.get(0)?.getImage())
                                ) "Yes" else "No"
                            params["text"] =
                                if (!TextUtils.isEmpty(linksModel.getLinks()!!.get(0)?.getTitle())
                                ) "Yes" else "No"
                        }
                        params["event_record_screen"] = "feed_profile"
                        params["event_target_screen"] = "web"
                        GenuInApplication.instance
                            .sendEventLogs("Link CTA Button Clicked", params)
                        if (isInAppBrowserEnabled) {
                            Utility.openNormalLink(activity, linksModel.getCtaLink())
                        } else {
                            Utility.openSocialLink(activity, linksModel.getCtaLink())
                        }
                    }
                })
            }
            if (!TextUtils.isEmpty(linksModel.getCtaText())) {
                if (ctaTextView != null) {
                    ctaTextView!!.text = linksModel.getCtaText()
                }
            }
        } else {
            if (ctaCardView != null) {
                ctaCardView!!.visibility = View.GONE
            }
        }

        if (linkOutPreviewView != null) {
            linkOutPreviewView!!.animate()?.alpha(1f)?.setDuration(500)
                ?.setListener(FeedProfileFragmentShowLinkOutPreviewClosure3(this))
        }
        val linkoutParams = HashMap<String, Any>()
        linkoutParams["content_id"] = messageModel.getMessageId() ?: ""
        linkoutParams["content_category"] = "loop"
        linkoutParams["linkout_id"] = messageModel.getLinkOutsId() ?: 0
        linkoutParams["no_of_links"] =
            if (linksModel?.getLinks() != null) linksModel.getLinks()!!.size else 0
        linkoutParams["cta_button"] =
            if (linksModel != null && linksModel.isCTAEnabled) "Yes" else "No"
        if (linksModel?.getLinks() != null && linksModel.getLinks()!!.size == 1) {
            linkoutParams["thumbnail"] =
                if (!TextUtils.isEmpty(linksModel.getLinks()!!.get(0)?.getImage())
                ) "Yes" else "No"
            linkoutParams["text"] =
                if (!TextUtils.isEmpty(linksModel.getLinks()!!.get(0)?.getTitle())
                ) "Yes" else "No"
        }
        linkoutParams["event_record_screen"] = "feed_profile"
        linkoutParams["event_target_screen"] = "web"
        GenuInApplication.instance
            .sendEventLogs("Link Viewed", linkoutParams)
    }
}
