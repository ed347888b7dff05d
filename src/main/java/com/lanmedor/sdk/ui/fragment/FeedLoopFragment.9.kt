package com.lanmedor.sdk.ui.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.lanmedor.TextFormatter
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DownloadVideo
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.ConversationDeleteEvent
import com.lanmedor.sdk.data.eventbus.ConversationSubscriptionChangeEvent
import com.lanmedor.sdk.data.eventbus.EditPostEvent
import com.lanmedor.sdk.data.eventbus.MessageScrollEvent
import com.lanmedor.sdk.data.eventbus.MessageUpdateEvent
import com.lanmedor.sdk.data.eventbus.WalletPointsEvent
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.adapter.FeedLoopAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.CustomLinearLayout
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.liquidrefreshlayout.LiquidRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialog

class FeedLoopFragment : Fragment(), DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, View.OnClickListener,
    LiquidRefreshLayout.LiquidPullCallback {

    private var loopsModel: LoopsModel? = LoopsModel()
    private var feedAdapter: FeedLoopAdapter? = null
    private var feedScrollView: DiscreteScrollView? = null
    private var overlayView: View? = null
    private var newPostsText: TextView? = null

    private var hasNewPosts = false
    private var hasUnseenPosts = false
    private var newPostsCount = 0
    private var unseenPostsCount = 0
    private var hasPendingClickListener = false
    private var itemClickListener: View.OnClickListener? = null
    private var dragOffset = 0f
    private var messageList = ArrayList<MessageModel>()
    private var isAutoPlayEnabled = false
    var chatId: String? = null
    private var messageId: String? = null
    private var isReplyEnabled = false
    private var feedSource: String? = null
    private val messageCache = LinkedHashMap<String, MessageModel>()
    private var activity: FragmentActivity? = null
    private var downloadVideo: DownloadVideo? = null
    private var currentVideoUrl: String? = null

    private var isFetchingMessages = false
    private var loopService: BaseAPIService? = null

    private val loadedMessageIds = ArrayList<String?>()
    private val newMessageIds = ArrayList<String?>()
    private var initialPosition = 0
    private var selectedPosition = -1
    private var communityHandleView: TextView? = null
    private var descriptionContainer: RelativeLayout? = null
    private var bottomLayout2: LinearLayout? = null
    private var rootView: View? = null
    private var communityHandleText: String? = null

    private var linkOutTimer: FeedLoopFragmentShowLinkOutsClosure? = null

    private val linkOutIds = ArrayList<Int?>()
    private var linkOutsApiService: BaseAPIService? = null

    private var adLinkOutLayout: RelativeLayout? = null
    private var balanceCard: CustomCardView? = null
    private var balanceText: CustomTextView? = null
    private var ctaCard: CustomCardView? = null
    private var ctaText: CustomTextView? = null


    fun showNewPostsBanner(isNewPost: Boolean, listener: View.OnClickListener?) {
        if (hasUnseenPosts && isNewPost) {
            hasPendingClickListener = true
            itemClickListener = listener
            return
        }
        val ivArrow = overlayView?.findViewById<CustomImageView>(R.id.ivArrow)
        val llDismiss = overlayView?.findViewById<CustomLinearLayout>(R.id.llDismiss)

        if (isNewPost) {
            ivArrow?.setImageResource(R.drawable.icon_arrow_up)
            hasNewPosts = true
            if (newPostsCount > 1) {
                newPostsText?.let { tv -> TextFormatter.setFormattedText(arrayOf<Any?>(newPostsCount), 1, resources.getString(R.string.txt_n_new_posts), "format(...)", tv) }
            } else {
                newPostsText?.text = getString(R.string.txt_1_new_post)
            }
        } else {
            ivArrow?.setImageResource(R.drawable.icon_arrow_down)
            hasUnseenPosts = true
            if (unseenPostsCount > 1) {
                newPostsText?.let { tv -> TextFormatter.setFormattedText(arrayOf<Any?>(unseenPostsCount), 1, resources.getString(R.string.txt_n_unseen_posts), "format(...)", tv) }
            } else {
                newPostsText?.text = getString(R.string.txt_1_unseen_post)
            }
        }

        overlayView?.setOnClickListener(listener)
        llDismiss?.setOnClickListener {
            showNewPosts()
        }
        animateOverlayIn()
    }

    fun callGetMessageIds(params: MutableMap<String, Any?>) {
        try {
            isFetchingMessages = true
            loopService?.cancelCall()
            messageCache.clear()

            loopService = BaseAPIService(
                activity,
                "conversation/message_ids",
                true,
                params,
                FeedLoopFragmentCallGetMessageIdsClosure(params, this),
                "GET_DATA",
                params.containsKey("from_top_to_specific_message_id")
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun callGetLinkOutDetails() {
        try {
            linkOutsApiService?.cancelCall()
            val params = hashMapOf<String, Any?>()
            for (i in linkOutIds.indices) {
                params["linkouts_ids[$i]"] = linkOutIds[i] ?: 0
            }
            linkOutsApiService = BaseAPIService(
                activity,
                "linkouts",
                true,
                params,
                FeedLoopFragmentCallGetLinkOutDetailsClosure(this),
                "GET_DATA",
                false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun toggleDescriptionView(isHide: Boolean) {
        val descLayout = getCurrentDescView()
        val singleDescLayout = getSingleDescLayout()
        val overlayLayout = getOverlayLayout()
        if (descLayout == null || singleDescLayout == null || overlayLayout == null) return

        if (isHide) {
            overlayLayout.visibility = View.VISIBLE
            descLayout.visibility = View.VISIBLE
            descLayout.post { scrollTextToTop(descLayout) }
            singleDescLayout.visibility = View.GONE
        } else {
            overlayLayout.visibility = View.GONE
            descLayout.visibility = View.GONE
            singleDescLayout.visibility = View.VISIBLE
        }
    }

    fun updateAdapter(position: Int, showGroup: Boolean, fromMessagePosition: Int) {
        if (feedAdapter == null) {
            feedAdapter = loopsModel?.let {
                FeedLoopAdapter(requireActivity(), this, it)
            }
            feedAdapter?.setInterfaceListener(FeedLoopFragmentSetAdapterClosure2(this))
            feedScrollView?.adapter = feedAdapter
            feedScrollView?.setHasFixedSize(true)

            feedScrollView?.removeScrollStateChangeListener(this)
            feedScrollView?.addScrollStateChangeListener(this)
            feedScrollView?.removeItemChangedListener(this)
            feedScrollView?.addOnItemChangedListener(this)
            feedScrollView?.setOffscreenItems(1)
            feedScrollView?.setItemTransitionTimeMillis(150)
            feedScrollView?.scrollToPosition(0)
            feedScrollView?.setOnTouchListener{ view, motionEvent ->
                onTouchFeed(this, view, motionEvent)}
        } else {
            feedAdapter?.updateData(messageList, position, showGroup, loadedMessageIds, fromMessagePosition)

            if (fromMessagePosition > 0 && messageList.size > fromMessagePosition) {
                feedScrollView?.scrollToPosition(fromMessagePosition)
            }
        }
    }

    companion object {

        private fun onPlayVideoDialogConfirm(dialog: Dialog, fragment: FeedLoopFragment, view: View) {
            dialog.dismiss()
            fragment.playCurrentVideo()
        }

        private fun handleEditPostEvent(event: EditPostEvent, fragment: FeedLoopFragment) {
            val jsonObject = event.getMessageJsonObj()
            val editedMessageId = jsonObject?.optString("message_id", "")

            for (idx in 0 until fragment.messageList.size) {
                val model = fragment.messageList[idx]
                if (model.getMessageId() == editedMessageId) {
                    Utility.updateMessageModelAfterEditPost(jsonObject, model)
                    if (jsonObject != null && jsonObject.has("description_text")) {
                        val holder = fragment.feedScrollView?.findViewHolderForAdapterPosition(idx) as FeedLoopAdapter.ViewLoopHolder?
                        if (holder != null) {
                            fragment.feedAdapter?.showGroupInfo(holder, fragment.messageList[idx])
                        }
                    }
                    if (jsonObject != null && jsonObject.has("linkouts") && editedMessageId == fragment.messageList[fragment.feedScrollView?.currentItem ?: 0].getMessageId() && fragment.getLinkOutPreviewCard() != null) {
                        val isCardVisible = fragment.getLinkOutPreviewCard()?.visibility == View.VISIBLE

                        fragment.hidePreviewsAround(fragment.feedScrollView?.currentItem ?: 0)

                        model.setLinkoutTimerInitiated(false)
                        if (model.getLinkOuts() != null && model.getLinkOuts()?.size ?: 0 > 0) {
                            if (isCardVisible) {
                                fragment.showLinkOutPreview(model)
                            } else {
                                fragment.linkOutTimer?.cancel()
                                if (fragment.getLinkOutPreviewCard() != null && fragment.getLinkOutPreviewCard()?.visibility != View.VISIBLE) {
                                    fragment.linkOutTimer = FeedLoopFragmentShowLinkOutsClosure(
                                        fragment, model,
                                        SDKSettings.linkoutDelay(), SDKSettings.linkoutDelay()
                                    )
                                    fragment.linkOutTimer?.start()
                                }
                            }
                        }
                    }
                    break
                }
            }
        }

        private fun handleWalletPointsEvent(fragment: FeedLoopFragment, event: WalletPointsEvent) {
            fragment.balanceCard?.visibility = View.VISIBLE
            fragment.ctaCard?.visibility = View.VISIBLE
            fragment.balanceText?.text = event.getCurrentBalance()
            fragment.ctaText?.text = event.getCurrentBalance()
        }

        private fun handleSubscriptionChangeEvent(fragment: FeedLoopFragment,
            event: ConversationSubscriptionChangeEvent) {
            if (fragment.feedAdapter != null) {
                val eventChatId = event.getChatId()
                val isSubscribed = event.isSubscribed()
                if (eventChatId == null || !eventChatId.equals(fragment.chatId, ignoreCase = true)) return
                fragment.loopsModel?.setSubscriber(isSubscribed)
                fragment.loopsModel?.setMemberInfo(null)
            }
        }

        private fun handleMessageScrollEvent(event: MessageScrollEvent?, fragment: FeedLoopFragment) {
            if (event == null) return
            val eventChatId = event.getChatId()
            val eventMessageId = event.getMessageId()
            if (TextUtils.isEmpty(eventChatId) || !eventChatId.equals(fragment.chatId, ignoreCase = true)) return

            var scrollToPosition = -1
            for (idx in 0 until fragment.messageList.size) {
                if (eventMessageId.equals(fragment.messageList[idx].getMessageId(), ignoreCase = true)) {
                    scrollToPosition = idx
                    break
                }
            }

            if (scrollToPosition != -1) {
                fragment.feedScrollView?.post { scrollToItem(fragment, scrollToPosition) }
            }
        }

        private fun handleConversationDeleteEvent(event: ConversationDeleteEvent?, fragment: FeedLoopFragment) {
            if (event == null || TextUtils.isEmpty(event.getChatId())) return
            val deletedChatId = event.getChatId()
            if (fragment.chatId.equals(deletedChatId, ignoreCase = true)) {
                Handler(Looper.getMainLooper()).postDelayed({
                    onBackClicked(fragment)
                }, 300)
            }
        }

        private fun handleMessageUpdateEvent(event: MessageUpdateEvent?, fragment: FeedLoopFragment) {
            event ?: return
            val eventChatId = event.getChatId()
            if (!fragment.chatId.equals(eventChatId, ignoreCase = true)) return

            if (event.isDeleted()) {
                fragment.removeVideoFromScreen(event.getMessageId(), true)
            } else {
                val newMessageId = event.getMessageId()
                val messageModel = event.getMessageModel()

                if (messageModel != null && fragment.feedAdapter != null) {
                    if (fragment.messageList.size > 0 && fragment.messageList[0].getMessageId().equals("-102", ignoreCase = true)) {
                        fragment.messageList.removeAt(0)
                        fragment.feedAdapter?.notifyItemRemoved(0)
                    }
                    fragment.messageList.add(0, messageModel)
                    fragment.feedAdapter?.notifyItemInserted(0)
                    fragment.feedAdapter?.notifyItemRangeChanged(0, fragment.messageList.size)
                }
                if (!event.isSentByMySelf()) {
                    fragment.newMessageIds.add(newMessageId)
                    fragment.newPostsCount = fragment.newMessageIds.size

                    if (fragment.isReplyEnabled) {
                        fragment.performPendingAction()
                    }
                }
            }
        }

        private fun onStoragePermissionResult(fragment: FeedLoopFragment, isGranted: Boolean) {
            if (isGranted) {
                if (fragment.downloadVideo != null && !TextUtils.isEmpty(fragment.currentVideoUrl)) {
                    fragment.downloadVideo?.saveDownloadedLoopVideoToGallery(fragment.currentVideoUrl)
                }
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    fragment.requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                val builder = AlertDialog.Builder(fragment.requireContext())
                builder.setTitle(R.string.storage_permission_dialog_title)
                builder.setPositiveButton(R.string.txt_toolbar_settings
                ) { dialog: DialogInterface?, which: Int ->
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", fragment.activity?.packageName, null)
                    intent.data = uri
                    fragment.startActivity(intent)
                }
                builder.setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> dialog.dismiss() })
                builder.setMessage(R.string.not_allowed_storage)
                builder.setOnCancelListener(DialogInterface.OnCancelListener { dialog: DialogInterface -> dialog.dismiss() })
                builder.show()
            }
        }

        private fun onSettingsActivityResult(fragment : FeedLoopFragment, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                Utility.showPostEditedSnackBar(fragment.activity)
            }
        }

        private fun scrollToMessagePosition(fragment: FeedLoopFragment, position: Int) {
            fragment.updateAdapter(position, false, 0)
        }

        private fun scrollTextToTop(textView: TextView) {
            textView.scrollTo(0, 0)
        }

        private fun dismissBottomSheetClick(bottomSheetLoopDrawer: BottomSheetDialog, view: View?) {
            bottomSheetLoopDrawer.dismiss()
        }

        private fun onShareLoopClick(bottomSheetLoopDrawer: BottomSheetDialog,fragment : FeedLoopFragment, view: View?) {
            bottomSheetLoopDrawer.dismiss()
            if (!TextUtils.isEmpty(fragment.loopsModel?.getShareUrl())) {
                Utility.shareLoopLink(
                    fragment.activity, fragment.loopsModel?.getShareUrl(), fragment.chatId, "loop"
                )
            }
        }

        private fun onTouchDisallowIntercept(view: View, event: MotionEvent): Boolean {
            view.parent.requestDisallowInterceptTouchEvent(true)
            view.onTouchEvent(event)
            return true
        }
    }
}
