package com.lanmedor.sdk.ui.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.databinding.FragmentFeedProfileBinding
import com.lanmedor.sdk.ui.activity.RepostNewActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip

@Suppress("UNCHECKED_CAST")
class FeedProfileFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {
    private var isOwnProfile = false
    private var pageSession = ""
    private val profileFeeds = ArrayList<ExploreViewModel<*>>()
    private var _binding: FragmentFeedProfileBinding? = null
    private val binding get() = _binding!!
    private var feedTouchListenerSet = false
    private var communityId = ""
    private var brandId = 0
    private var userName = ""
    private var commentLauncher: ActivityResultLauncher<String>? = null
    private var deleteLauncher: ActivityResultLauncher<Intent>? = null
    private var lastClickTime = 0L
    private lateinit var feedViewPager: DiscreteScrollView
    private var feedAdapter: FeedRTAdapter? = null
    private var isDestroyedView = false

    private var videoDeleteDialog: Dialog? = null
    private var isDialogShowing = false

    private var customStartTimer: CountDownTimer? = null

    private var tooltip: SimpleTooltip? = null
    private var isFirstLoad = false
    private var startTime: Long = 0
    private lateinit var mainHandler: Handler

    private var lastActionTime: Long = 0
    private lateinit var holdRunnable: Runnable


    private var handler: Handler? = null
    private var handler2: Handler? = null
    private var pendingRunnable: Runnable? = null

    lateinit var deviceId: String
    private var isVideoPlaying: Boolean = true
    private var touchStartY: Float = 0f

    // Tap actions on the current item are only handled while this is set
    private var isSingleTap = false

    private fun findSparkView(): TextView? {
        return feedViewPager.findViewWithTag("tv_spark" + feedViewPager.currentItem)
    }

    private fun findBottomLayout(): RelativeLayout? {
        return feedViewPager.findViewWithTag("ll_rt_bottom" + feedViewPager.currentItem)
    }

    private fun findCtaTextView(): TextView? {
        return feedViewPager.findViewWithTag("tv_cta_text" + feedViewPager.currentItem)
    }

    @Suppress("UNCHECKED_CAST")
    fun shareClickManage() {
        if (profileFeeds.size == 0) return
        val shareURL =
            profileFeeds[feedViewPager.currentItem].shareURL
        if (!TextUtils.isEmpty(shareURL)) {
            var sourceType = ""
            val exploreViewModelType =
                (profileFeeds[feedViewPager.currentItem] as ExploreViewModel<LoopsModel>).type
            if ((exploreViewModelType == ExploreVideoType.LOOP || exploreViewModelType == ExploreVideoType.CLICKABLE_POST)) sourceType =
                "loop"
            val conversationId =
                profileFeeds[feedViewPager.currentItem].convId
            Utility.shareVideoLink(
                context,
                shareURL, conversationId, sourceType,
                getProfileSourceType()
            )
        } else if (isOwnProfile) {
            try {
                val map = HashMap<String, String>()
                map["type"] = "1"
                BaseAPIService(
                    context,
                    "generate_share_url",
                    true,
                    map,
                    FeedProfileFragmentCallGenerateShareURLClosure(this@FeedProfileFragment),
                    "GET_DATA",
                    true
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun updateNoInternetState() {
        if (profileFeeds.count({ it.type == ExploreVideoType.NO_INTERNET }) == 0) {
            binding.shimmerFeedProfile.visibility = View.GONE
            val exploreViewModel = ExploreViewModel<Any?>()
            exploreViewModel.type = ExploreVideoType.NO_INTERNET
            profileFeeds.add(exploreViewModel)
            setupFeedAdapter()
        } else if (feedAdapter != null) {
            feedAdapter!!.manageTryAgainLoader(feedViewPager, false)
        }
    }

    private fun isBottomBarVisible(): Boolean {
        return adLinkOutsLayout != null && adLinkOutsLayout!!.visibility == View.VISIBLE
    }

    private fun registerResultLaunchers() {
        commentLauncher = registerForActivityResult<String, Boolean>(ActivityResultContracts.RequestPermission()) { granted ->
            handleStoragePermissionResult(
                this,
                granted
            )
        }
        deleteLauncher =
            registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult()) { result ->
                onPostEditResult(
                    this,
                    result
                )
            }
    }

    private fun scrollToNoInternetItem() {
        var position = -1
        for (i in profileFeeds.indices) {
            if (profileFeeds[i].type == ExploreVideoType.NO_INTERNET) {
                position = i
                break
            }
        }
        if (position != -1) {
            val finalPosition = position
            feedViewPager.post { scrollToFixedPosition(this, finalPosition) }
        }
    }

    private fun onRepostClick() {
        if (!SharedPrefUtils.getBoolPreference(
                context,
                "is_shown_intro_repost"
            )
        ) {
            SharedPrefUtils.setBoolPreference(
                context,
                "is_shown_intro_repost", true
            )
            binding.tutorialRepost.visibility = View.VISIBLE
            pauseCurrentVideo(false)
        } else {
            if (SystemClock.elapsedRealtime() - this@FeedProfileFragment.lastClickTime < 1000) {
                return
            }
            this@FeedProfileFragment.lastClickTime = SystemClock.elapsedRealtime()
            val exploreViewModel = profileFeeds[feedViewPager.currentItem]
            val intent = Intent(context, RepostNewActivity::class.java)
            intent.putExtra("sourceVideoId", exploreViewModel.convId)
            intent.putExtra("sourceParentId", exploreViewModel.feedId)
            intent.putExtra("sourceThumbnail", exploreViewModel.feedThumbnail)
            val exploreVideoModel =
                exploreViewModel.type
            val isLoopOrPost =
                exploreVideoModel == ExploreVideoType.LOOP || exploreVideoModel == ExploreVideoType.CLICKABLE_POST
            intent.putExtra(
                "sourceContentType",
                if (isLoopOrPost) 2 else 1
            )
            if (activity != null) requireActivity().startActivity(intent)
            if (activity != null) requireActivity().overridePendingTransition(
                R.anim.slide_in_up,
                R.anim.slide_out_up
            )
        }
    }

    private fun setupFeedAdapter() {
        if (feedAdapter == null) {
            feedAdapter = FeedRTAdapter(
                activity,
                this@FeedProfileFragment,
                profileFeeds,
                isOwnProfile,
                true,
                "profile",
                ""
            )
            feedAdapter!!.setInterfaceListener(FeedProfileFragmentSetFeedAdapterListenerClosure(this))
            setFeedTouchListener()
            feedViewPager.setAdapter(feedAdapter)
            feedViewPager.setHasFixedSize(true)
            feedViewPager.removeScrollStateChangeListener(this)
            feedViewPager.addScrollStateChangeListener(this)
            feedViewPager.removeItemChangedListener(this)
            feedViewPager.addOnItemChangedListener(this)
            feedViewPager.setOffscreenItems(1)
            feedViewPager.setItemTransitionTimeMillis(150)
            feedViewPager.isNestedScrollingEnabled = false
        } else {
            feedAdapter!!.notifyDataSetChanged()
        }
    }

    private fun applyMuteState(showToast: Boolean) {
        // Find the current video view and apply mute state
        val currentPosition = feedViewPager.currentItem
        val textureVideoView = getTextureVideoView(currentPosition)
        if (textureVideoView != null && textureVideoView.player != null) {
            textureVideoView.player?.volume =
                if (GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.MUTED ||
                    GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
                ) 0f else 1f
        }

        if (feedAdapter != null) feedAdapter!!.setMuted(
            GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.MUTED ||
                    GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
        )

        if (showToast) {
            if (GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.MUTED) {
                Utility.showTapIconToast(binding.ivTapIcon, R.drawable.ic_mute)
            } else if (GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.UNMUTED) {
                Utility.showTapIconToast(binding.ivTapIcon, R.drawable.ic_unmute)
            }
        }

        if (SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {
            if (GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.UNMUTED) {
                binding.ivClickableMuteUnMute.setImageResource(R.drawable.ic_unmute)
            } else {
                binding.ivClickableMuteUnMute.setImageResource(R.drawable.ic_mute)
            }
        }
    }

    private fun updateTapIconState() {
        if (SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {
            if (GenuinAudioManager.getCurrentAudioStatus() !== FeedAudioStatus.UNMUTED) {
                getCurrentMuteIconView()?.alpha = 0.4f
                getCurrentMuteIconView()?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_mute,
                        null
                    )
                )
                getCurrentMuteIconView()?.visibility = View.VISIBLE
            }
        } else {
            val currentPosition = feedViewPager.currentItem
            if (!isVideoPlaying && profileFeeds[currentPosition].type != ExploreVideoType.CLICKABLE_POST) {
                getCurrentMuteIconView()?.alpha = 1f
                getCurrentMuteIconView()?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_play,
                        null
                    )
                )
                getCurrentMuteIconView()?.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        private fun onVideoDeleteCancel(fragment: FeedProfileFragment, view: View) {
            if (fragment.videoDeleteDialog != null) {
                fragment.videoDeleteDialog!!.dismiss()
            }
            fragment.playCurrentVideo()
        }

        private fun onDialogDismissed(fragment: FeedProfileFragment, di: DialogInterface) {
            fragment.playCurrentVideo()
        }
    }

    private fun handleLongPress() {
        isDestroyedView = true
        if (isVideoPlaying) {
            findBottomLayout()?.visibility = View.GONE
            binding.rlTop.visibility = View.GONE
            getCurrentMuteIconView()?.visibility = View.GONE
            if (SDKSettings.mobileConfigs().playBackSpeedEnabled && feedTouchListenerSet) {
                val view: PlayerView? = getTextureVideoView(feedViewPager.currentItem)
                if (view != null) {
                    binding.llPlaybackSpeed.visibility = View.VISIBLE
                    Utility.vibrateDevice(requireActivity())
                    view.player?.setPlaybackSpeed(2f)
                }
            } else {
                pauseCurrentVideo(false)
            }
        }
    }

    private fun dismissTooltip() {
        if (isAdded && tooltip != null && tooltip!!.isShowing) {
            tooltip?.dismiss()
        }
    }

    private fun muteAudio() {
        setAudioMuted(true)
    }

    private fun getProfileSourceType(): String {
        return if (isOwnProfile) {
            "profile"
        } else {
            "other_profile"
        }
    }

    private fun playCurrentItemByType() {
        if (isSingleTap) {
            val exploreViewModel = profileFeeds[feedViewPager.currentItem]
            val type = exploreViewModel.type
            if (type == ExploreVideoType.LOOP) {
                if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                    if (isVideoPlaying) {
                        isVideoPlaying = false
                        pauseCurrentVideo(false)
                    } else {
                        if (customStartTimer != null) {
                            customStartTimer!!.cancel()
                            customStartTimer = null
                        }
                        isVideoPlaying = true
                        playCurrentVideo()
                    }
                    onPlayPauseToggled()
                } else if (GenuinAudioManager.getCurrentAudioStatus() !== FeedAudioStatus.MUTED &&
                    GenuinAudioManager.getCurrentAudioStatus() !== FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
                ) {
                    setAudioMuted(false)
                } else {
                    unmuteFeedAudio()
                }
            } else if (type == ExploreVideoType.CLICKABLE_POST) {
                val loopsModel = exploreViewModel.obj as LoopsModel
                if (loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                    val messageModel: MessageModel =
                        loopsModel.messages!![loopsModel.messages!!.size - 1]
                    Utility.showLinkOpenDialog(activity, messageModel)
                }
            }
        }
    }
}
