/*
 * Shows the messages of one loop as a paged video feed, in which a normal row gets its own
 * ExoPlayer and IMA ads loader and a message whose id is "-1001" is drawn as a retry row instead.
 * onBindViewHolder fills a row's views and stores its MessageModel in flMain.tag.
 * onViewAttachedToWindow reads that model back and calls bindPlayer to build and prepare a player,
 * and detaching or recycling the row releases it again, so a player exists only while its row is
 * on screen. Ad events and user taps change the row's overlay views, log analytics through
 * sendSegmentLogs and then go to the FeedAdapterListener. All rows share the adapter-level muted,
 * mentionTapped and measured video size fields.
 */
package com.lanmedor.sdk.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.OptIn
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaItem.AdsConfiguration
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.FeedAdapterListener
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MembersModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.RepostModel
import com.lanmedor.sdk.databinding.DiscoverVideoItemBinding
import com.lanmedor.sdk.databinding.LayoutNoInternetScreenBinding
import com.lanmedor.sdk.ui.customview.PreviewTimeBar
import com.bumptech.glide.Glide
import com.github.rubensousa.previewseekbar.PreviewBar
import com.github.rubensousa.previewseekbar.PreviewLoader
import com.google.ads.interactivemedia.v3.api.AdEvent
import java.util.Locale
import java.util.regex.Pattern

/**
 * Holds the message list for one LoopsModel and hands every user action to interfaceListener. The
 * loop-level group data is the same for every row, and only the per-message fields differ between
 * rows.
 */
class FeedLoopAdapter(
    internal val activity: Activity,
    private val fragment: Fragment,
    private val loopsModel: LoopsModel,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every callback below checks this for null first, so until a listener is set, taps and ad
     * events still change views and log, but reach no caller.
     */
    internal var interfaceListener: FeedAdapterListener? = null
    /**
     * Read only to decide whether ivMuteIcon is visible, both on bind and after an ad completes.
     * The player's volume is not changed in this file.
     */
    private var muted = false // to maintain the mute state
    /**
     * Set by the mention callbacks in showGroupInfo and cleared on ACTION_DOWN in
     * onDescriptionTouch. It is read 300 ms after ACTION_UP, so tapping a mention does not also
     * fire a description click.
     */
    private var mentionTapped = false
    /**
     * Stays 0 until the first laid-out videoView is measured. Both values go into
     * Utility.fetchMacros for the content and ad URLs, so a bind that runs before measurement
     * passes 0 x 0.
     */
    var videoWidth: Int = 0
    var videoHeight: Int = 0

    /**
     * Replaced by reference in updateData and changed in place by removeAt. Item positions in
     * every handler index straight into this list.
     */
    private var messages: MutableList<MessageModel>? = ArrayList()
    /**
     * Computed once per adapter and applied to llRTBottomInnerLayout of each holder after layout.
     */
    private val innerLayoutTopMargin: Int

    /**
     * The margin is a quarter of the screen height minus 70 dp. For example, a height of 2400 px
     * gives 600, and if dpToPx(70) is 210 px, the margin is 390 px.
     */
    init {
        val collapseTextHeight =
            Utility.dpToPx(70f, this.activity).toInt()
        // Index 1 of the array from getScreenWidthHeight is taken as the height.
        val screenHeight = Utility.getScreenWidthHeight(activity)[1]
        val contentHeight = screenHeight / 4
        val marginToPreview = contentHeight - collapseTextHeight
        Utility.dpToPx(8f, this.activity)
        Utility.dpToPx(12f, this.activity)
        innerLayoutTopMargin = marginToPreview
        // Keeps the initial empty list when latestMessages is null, so getItemCount starts at 0
        // rather than reading a null list.
        if (loopsModel.latestMessages != null) {
            this.messages = loopsModel.latestMessages
        }
    }

    /**
     * Replaces any listener set before. Passing null turns off every forwarded callback.
     */
    fun setInterfaceListener(listener: FeedAdapterListener?) {
        interfaceListener = listener
    }

    /**
     * Affects only rows bound after this call, or an ad that completes afterwards. Views already
     * shown are not updated here.
     */
    fun setMuted(isMuted: Boolean) {
        muted = isMuted
    }

    /**
     * Builds the player and ads loader only when the holder has none yet. On every call it reloads
     * the thumbnail, sets a new media item, prepares the player, seeks to 50 ms, attaches a new
     * listener and binds the view and the ads loader, leaving playback paused. If there is no
     * media, or the video is deleted, it tears down any player and shows a plain color instead.
     */
    @OptIn(UnstableApi::class)
    internal fun bindPlayer(holder: ViewLoopHolder, messageModel: MessageModel?) {
        val binding = holder.binding
        // Reading the size is posted so it runs after the view is laid out, when width and height
        // are no longer 0. After the first measurement no other row posts this.
        if (videoWidth == 0) {
            // measure the video view once it has been laid out
            binding.videoView.post {
                storeVideoSize(
                    this@FeedLoopAdapter,
                    binding
                )
            }
        }
        // A null model gives a null mediaUrl, so it falls to the else branch. The real gate is a
        // non-empty mediaUrl on a message that is not marked deleted.
        if (!TextUtils.isEmpty(messageModel?.mediaUrl) && (messageModel == null || !messageModel.isVideoDeleted)) {
            if (holder.player == null) {
                // Cleared only when a new player is created for this message, not when an existing
                // player is reused.
                messageModel?.viewCountUpdated = false

                try {
                    // The event listener has to exist before the loader, because the loader is
                    // built from it. If building throws, adsLoader keeps its current value and
                    // provideAdsLoader returns that value.
                    holder.imaAdEventListener = AdEvent.AdEventListener { event: AdEvent ->
                        handleAdEvent(
                            binding,
                            messageModel,
                            this@FeedLoopAdapter,
                            holder,
                            event
                        )
                    }
                    // Assigned through let on the listener, so a null listener leaves adsLoader
                    // null.
                    holder.adsLoader =
                        holder.imaAdEventListener?.let {
                            ImaAdsLoader.Builder(activity)
                                .setAdEventListener(it).build()
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Create a MediaSourceFactory.
                val dataSourceFactory = DefaultDataSource.Factory(activity)
                // Local ad insertion asks provideAdsLoader for the loader of each ad configuration
                // and uses videoView as the surface that shows ad UI.
                val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
                    .setLocalAdInsertionComponents(
                        { provideAdsLoader(holder, it) }, binding.videoView
                    )

                // One player per holder. It is rebuilt only after releasePlayer, onViewRecycled or
                // the teardown branch below has set player back to null.
                holder.player = ExoPlayer.Builder(activity)
                    .setMediaSourceFactory(mediaSourceFactory).build()
            }

            try {
                // Glide is tied to the fragment's lifecycle. A failed load request is only
                // printed, and the player setup below still runs.
                Glide.with(fragment).asDrawable()
                    .load(messageModel?.thumbnailUrl)
                    .into(binding.ivThumbnail)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The content URI comes from videoURL, not mediaUrl. mediaUrl is used above only to
            // decide whether to play at all.
            val contentUri = Utility.fetchMacros(
                activity,
                messageModel?.videoURL, videoWidth, videoHeight
            )
            // An ads configuration is attached only when the model has an adConfigModel with a
            // non-empty adsURL. Otherwise the item is plain content.
            val mediaItem: MediaItem =
                if (messageModel?.adConfigModel == null || TextUtils.isEmpty(messageModel.adConfigModel!!.adsURL)) {
                    MediaItem.Builder().setUri(contentUri).build()
                } else {
                    val adTagUri = Utility.fetchMacros(
                        activity,
                        messageModel.adConfigModel?.adsURL, videoWidth, videoHeight
                    )

                    // Create the MediaItem to play, specifying the content URI and ad tag URI.
                    MediaItem.Builder()
                        .setUri(contentUri)
                        .setAdsConfiguration(
                            AdsConfiguration.Builder(adTagUri!!).build()
                        )
                        .build()
                }

            // Prepare the player with the media item.
            holder.player?.setMediaItem(mediaItem)
            holder.player?.prepare()
            // Starts the paused player 50 ms into the media rather than at 0.
            holder.player?.seekTo(50)

            GenuinAudioManager.manageAudioFocus(true)
            // A new listener object is made on every bind, and the one stored before is
            // overwritten here.
            holder.playerListener = FeedLoopAdapterCreatePlayerClosure1x4(holder, binding, this, messageModel)

            holder.playerListener?.let { holder.player?.addListener(it) }
            // Prepared but not playing. In this file only onScrubStop sets playWhenReady to true.
            holder.player?.playWhenReady = false
            // Bind the player to the view.
            holder.binding.videoView.player = holder.player
            // Links the ads loader to the same player that was just bound to the view, so ads from
            // this item play inside this row.
            holder.adsLoader?.setPlayer(holder.player)
        } else {
            // Uses the same teardown order as releasePlayer, then nulls both fields so the next
            // bind with media builds a fresh player and loader.
            if (holder.player != null) {
                binding.videoView.alpha = 0f
                holder.playerListener?.let { holder.player?.removeListener(it) }
                holder.player?.stop()
                holder.adsLoader?.release()
                holder.player?.clearMediaItems()
                holder.player?.release()

                holder.player = null
                holder.adsLoader = null
            }
            binding.ivThumbnail.setImageResource(R.color.secondaryMain)
        }
    }

    /**
     * Takes the adapter and binding as parameters so the posted lambda in bindPlayer can call it
     * once layout is done.
     */
    private fun storeVideoSize(adapter: FeedLoopAdapter, binding: DiscoverVideoItemBinding) {
        adapter.videoWidth = binding.videoView.width
        adapter.videoHeight = binding.videoView.height
    }

    /**
     * Switches the row's overlay between ad mode and content mode by event type, and forwards the
     * event to the listener with the row's absolute position. STARTED, COMPLETED and PAUSED are
     * logged through Utility.logAdEvents, and CLICKED is only logged.
     */
    @OptIn(UnstableApi::class)
    private fun handleAdEvent(
        binding: DiscoverVideoItemBinding,
        messageModel: MessageModel?,
        adapter: FeedLoopAdapter,
        holder: ViewLoopHolder,
        adEvent: AdEvent
    ) {
        Utility.showLog("ADEvent", adEvent.type.toString())
        // On STARTED, ad mode hides the loop overlay, thumbnail and mute icon, shows the ad
        // link-out area with its preview card transparent, and fits the video instead of cropping
        // it.
        if (adEvent.type == AdEvent.AdEventType.STARTED) {
            // Log extra properties.
            binding.llRTAnimLayout.visibility = View.GONE
            binding.ivThumbnail.visibility = View.GONE
            binding.rlAdLinkOuts.visibility = View.VISIBLE
            binding.cardAdLinkOutPreview.alpha = 0.0f
            binding.videoView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            binding.ivMuteIcon.visibility = View.GONE
            if (messageModel?.adConfigModel != null) {
                // Stores the running ad's id on the model so later analytics for this message can
                // refer to it.
                messageModel.adConfigModel?.adId = adEvent.ad.adId
            }
            var landingPageLink = ""
            // Pulls the landing page out of the ad's string form. For "..., clickThroughUrl=ABC,
            // ...", group() returns "clickThroughUrl=ABC,", and the substring from after '=' up to
            // the last character gives "ABC". A value that contains a comma is cut at its first
            // comma.
            val pattern = Pattern.compile("clickThroughUrl=([^,]+),")
            val matcher = pattern.matcher(adEvent.ad.toString())
            if (matcher.find()) {
                val tempAdUrl = matcher.group()
                landingPageLink =
                    tempAdUrl.substring(tempAdUrl.indexOf("=") + 1, tempAdUrl.length - 1)
            }
            // The link-out is built only when a landing page was found. Otherwise any adLinkOut
            // set by an earlier ad stays on the model.
            if (!TextUtils.isEmpty(landingPageLink)) {
                val adLinkOutModel = LinkOutModel()
                val linksList: ArrayList<LinksModel> = ArrayList()
                val links = LinksModel()
                // The single link-out entry uses the learn_more string as its title.
                links.title = activity.resources.getString(R.string.learn_more)
                links.link = landingPageLink
                linksList.add(links)
                adLinkOutModel.links = linksList
                messageModel?.adConfigModel?.adLinkOut = adLinkOutModel
            }
            if (interfaceListener != null) {
                interfaceListener?.onAdStarted(messageModel, holder.absoluteAdapterPosition)
            }
            Utility.logAdEvents("Ad Started", messageModel, "feed_loop")
        } else if (adEvent.type == AdEvent.AdEventType.COMPLETED) {
            // Log extra properties.
            binding.videoView.showController()
            binding.llRTAnimLayout.visibility = View.VISIBLE
            binding.ivThumbnail.visibility = View.VISIBLE
            binding.rlAdLinkOuts.visibility = View.GONE
            binding.videoView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            // Follows the same rule as onBindViewHolder: with a clickableURL the mute icon is left
            // alone, and otherwise it shows only while muted.
            if (TextUtils.isEmpty(if (messageModel != null) messageModel.clickableURL else null)) {
                if (muted) binding.ivMuteIcon.visibility =
                    View.VISIBLE else binding.ivMuteIcon.visibility = View.GONE
            }
            if (interfaceListener != null) {
                interfaceListener?.onAdCompleted(holder.absoluteAdapterPosition)
            }
            Utility.logAdEvents("Ad Completed", messageModel, "feed_loop")
        } else if (adEvent.type == AdEvent.AdEventType.RESUMED || (adEvent.type == AdEvent.AdEventType.LOADED && binding.llRTAnimLayout.visibility == View.GONE)) {
            // Log extra properties.
            binding.llRTAnimLayout.visibility = View.GONE
            binding.ivThumbnail.visibility = View.GONE
            binding.rlAdLinkOuts.visibility = View.VISIBLE
            binding.videoView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            binding.ivMuteIcon.visibility = View.GONE
            if (interfaceListener != null) {
                interfaceListener?.onAdResumed(holder.absoluteAdapterPosition)
            }
        } else if (adEvent.type == AdEvent.AdEventType.PAUSED) {
            if (interfaceListener != null) {
                interfaceListener?.onAdPaused(holder.absoluteAdapterPosition)
            }
            Utility.logAdEvents("Ad Paused", messageModel, "feed_loop")
        } else if (adEvent.type == AdEvent.AdEventType.TAPPED) {
            if (interfaceListener != null) {
                interfaceListener?.onAdClicked(holder.absoluteAdapterPosition)
            }
        } else if (adEvent.type == AdEvent.AdEventType.CLICKED) {
            Utility.logAdEvents("Ad Cta Clicked", messageModel, "feed_loop")
        }
    }

    /**
     * Fills the loop name and post count from the loop-level group. Every row shows the same
     * values, and the "group_detail" payload can refresh this part alone.
     */
    private fun bindLoopGroup(holder: ViewLoopHolder) {
        val includeLoop = holder.binding.includeLoop
        if (loopsModel.group != null && !TextUtils.isEmpty(loopsModel.group?.name)) {
            includeLoop.tvLoopName.text = loopsModel.group?.name
            includeLoop.tvLoopName.visibility = View.VISIBLE
        } else {
            includeLoop.tvLoopName.visibility = View.GONE
        }
        includeLoop.cvPost.visibility = View.GONE
        includeLoop.tvNoOfPosts.visibility = View.VISIBLE
        // noOfVideos is a string. "3" shows "3" with the plural word, "1" shows the singular, and
        // "0" takes the plural because it is not 1. Text that is not a number throws in toInt and
        // falls to the catch, which shows 0.
        if (loopsModel.group != null && !TextUtils.isEmpty(loopsModel.group?.noOfVideos)) {
            try {
                val noOfPosts = loopsModel.group?.noOfVideos?.toInt()
                if (noOfPosts != 1) {
                    includeLoop.tvNoOfPosts.text = String.format(
                        Locale.ENGLISH, "%d %s", noOfPosts,
                        activity.resources.getString(R.string.small_posts)
                    )
                } else {
                    includeLoop.tvNoOfPosts.text = String.format(
                        Locale.ENGLISH, "%d %s", 1,
                        activity.resources.getString(R.string.small_post)
                    )
                }
            } catch (e: Exception) {
                includeLoop.tvNoOfPosts.text = String.format(
                    Locale.ENGLISH, "%d %s", 0,
                    activity.resources.getString(R.string.small_posts)
                )
            }
        } else {
            includeLoop.tvNoOfPosts.text = String.format(
                Locale.ENGLISH, "%d %s", 0,
                activity.resources.getString(R.string.small_posts)
            )
        }
    }

    /**
     * Adds the loop id, the "loop" category and the screen name after the caller's own keys, so
     * these three keys override any value the caller put under the same name.
     */
    internal fun sendSegmentLogs(eventName: String, properties: Properties, position: Int) {
        properties.put("content_id", loopsModel.chatId)
        properties.put("content_category", "loop")
        properties.put("event_record_screen", eventRecordScreen)
        GenuInApplication.getInstance().sendEventLogs(eventName, properties)
    }

    override fun getItemCount(): Int {
        // A null list counts as 0 rows.
        return if (messages != null) {
            messages!!.size
        } else 0
    }

    override fun getItemViewType(position: Int): Int {
        // The "-1001" message id marks the retry row, and every other message is a normal video
        // row.
        if (messages?.get(position)?.messageId == "-1001") {
            return VIEW_TYPE_NO_INTERNET
        }
        return VIEW_TYPE_NORMAL
    }

    /**
     * Shows or hides the loader on the first retry row. It changes nothing when the list has no
     * such row or when that row has no bound holder in the pager at the moment.
     */
    fun manageTryAgainLoader(pager: DiscreteScrollView, show: Boolean) {
        val noInternetPosition = messages?.indexOfFirst { it.messageId == "-1001" } ?: -1
        if (noInternetPosition != -1) {
            val holder = pager.findViewHolderForAdapterPosition(noInternetPosition)
            if (holder is NoInternetViewHolder) {
                holder.binding.loaderTryAgain.visibility = if (show) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The payload is compared by reference (===), so it must be the same String instance as
        // the "group_detail" literal. Any other payload, or none, leads to a full bind.
        if (holder is ViewLoopHolder && payloads.isNotEmpty() && payloads[0] === "group_detail") {
            bindLoopGroup(holder)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * The view type from getItemViewType picks the layout. Anything that is not the retry type
     * gets the video layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_NO_INTERNET) {
            val noInternetBinding = LayoutNoInternetScreenBinding.inflate(layoutInflater, parent, false)
            NoInternetViewHolder(noInternetBinding)
        } else {
            val binding: DiscoverVideoItemBinding =
                DiscoverVideoItemBinding.inflate(layoutInflater, parent, false)
            ViewLoopHolder(binding)
        }
    }

    /**
     * Depends on onBindViewHolder having stored the row's MessageModel in flMain.tag before the
     * row is attached. Each attach builds or rebuilds the player for that model.
     */
    @OptIn(UnstableApi::class)
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is ViewLoopHolder) {
            val binding = holder.binding
            Utility.showLog("PlayerAD", "OnViewAttach " + binding.videoView.tag)
            val messageModel = binding.flMain.tag as MessageModel
            bindPlayer(holder, messageModel)
            super.onViewAttachedToWindow(holder)
        }
    }

    /**
     * Releasing on detach means rows that scroll off screen hold no player. They get a new one
     * from bindPlayer when they attach again.
     */
    @OptIn(UnstableApi::class)
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is ViewLoopHolder) {
            val binding = holder.binding
            Utility.showLog("PlayerAD", "OnViewDetach " + binding.videoView.tag)
            releasePlayer(holder)
        }
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Usually finds the player already null, because detaching released it. The teardown here
     * covers a holder that is recycled while it still has a player.
     */
    @OptIn(UnstableApi::class)
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is ViewLoopHolder) {
            if (holder.player != null) {
                val binding = holder.binding
                Utility.showLog("PlayerAD", "OnViewRecycled " + binding.videoView.tag)
                binding.videoView.alpha = 0f
                holder.playerListener?.let { holder.player?.removeListener(it) }
                holder.player?.stop()
                holder.adsLoader?.release()
                holder.player?.clearMediaItems()
                holder.player?.release()

                holder.player = null
                holder.adsLoader = null
            }
        }
        super.onViewRecycled(holder)
    }

    /**
     * Returns the holder's single loader whatever the configuration is, so every ad configuration
     * played through this holder's player shares one loader.
     */
    @UnstableApi
    private fun provideAdsLoader(
        holder: ViewLoopHolder,
        adConf: AdsConfiguration
    ): AdsLoader? {
        // We've created an ads loader for each ad configuration, so we just reuse the one we've
        // already created.
        return holder.adsLoader
    }

    /**
     * The listener is removed first so the stop and release that follow do not call into it.
     * Nulling both fields afterwards is what lets bindPlayer's null check build a new player.
     */
    @OptIn(UnstableApi::class)
    internal fun releasePlayer(holder: ViewLoopHolder) {
        if (holder.player != null) {
            val binding = holder.binding
            binding.videoView.alpha = 0f
            holder.playerListener?.let { holder.player?.removeListener(it) }
            holder.player?.stop()
            holder.adsLoader?.release()
            holder.player?.clearMediaItems()
            holder.player?.release()

            holder.player = null
            holder.adsLoader = null
        }
    }

    /**
     * Changes the shared list in place, then rebinds from the removed position onward so later
     * rows pick up their shifted positions in their tags.
     */
    fun removeAt(position: Int) {
        messages?.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, messages?.size ?: 0)
    }

    /**
     * A video row. It also serves the player's PreviewTimeBar as both the preview loader and the
     * scrub listener, so scrubbing can hide the overlay and resume playback.
     */
    @SuppressLint("ClickableViewAccessibility")
    inner class ViewLoopHolder(val binding: DiscoverVideoItemBinding) :
        RecyclerView.ViewHolder(binding.root), PreviewLoader, PreviewBar.OnScrubListener {
        /**
         * Created by bindPlayer and set to null by every teardown path. A null value means the row
         * currently has no player.
         */
        @UnstableApi
        var player: ExoPlayer? = null
        var adsLoader: ImaAdsLoader? = null
        var playerListener: Player.Listener? = null
        var imaAdEventListener: AdEvent.AdEventListener? = null
        /**
         * True from ACTION_DOWN until a move; on ACTION_UP it decides whether a delayed
         * description click is scheduled.
         */
        private var pendingDescriptionClick = false
        val previewTimeBar: PreviewTimeBar
        val ivPreviewImage: ImageView
        val tvProgressDuration: TextView

        /**
         * Wiring runs once per holder. The handlers look up the message through
         * absoluteAdapterPosition when they fire, so they stay correct after the holder is reused
         * for another row.
         */
        init {
            binding.videoView.isClickable = false
            binding.includeCommLoop.root.visibility = View.GONE
            binding.includeLoop.root.visibility = View.VISIBLE
            // exo_progress is looked up inside the player view's controller layout and must be a
            // PreviewTimeBar for this cast to succeed.
            previewTimeBar = binding.videoView.findViewById(R.id.exo_progress)
            previewTimeBar.addOnScrubListener(this)
            previewTimeBar.setPreviewLoader(this)
            ivPreviewImage = itemView.findViewById(R.id.ivPreviewImage)
            tvProgressDuration = itemView.findViewById(R.id.tvProgressDuration)

            // Posted so the layout params exist and belong to the RelativeLayout parent before the
            // shared top margin is written.
            binding.llRTBottomInnerLayout.post {
                val layoutParams = binding.llRTBottomInnerLayout.layoutParams as RelativeLayout.LayoutParams
                layoutParams.topMargin = innerLayoutTopMargin
                binding.llRTBottomInnerLayout.layoutParams = layoutParams
            }

            binding.llRTSpark.setOnClickListener { v: View? -> onSparkClicked(this@FeedLoopAdapter, v) }
            binding.includeLoop.cvLoop.setOnClickListener { v: View? -> onLoopClicked(this@FeedLoopAdapter, v) }
            binding.ivCC.setOnClickListener { v: View? -> onCloseCaptionClicked(this@FeedLoopAdapter, v) }
            binding.ivRTRepost.setOnClickListener { v: View? -> onRepostClicked(this@FeedLoopAdapter, this@ViewLoopHolder, v) }
            binding.llWhoCanSeeRT.setOnClickListener { v: View? -> onUnlistedClicked(this@FeedLoopAdapter, v) }
            binding.ivRTShare.setOnClickListener { v: View? -> onShareClicked(this@FeedLoopAdapter, v) }
            binding.ivRTLink.setOnClickListener { v: View? -> onLinkClicked(this@FeedLoopAdapter, v) }
            binding.ivRTMoreOptions.setOnClickListener { v: View? -> onMoreOptionsClicked(this@FeedLoopAdapter, this@ViewLoopHolder, v) }
            binding.llUserDp.setOnClickListener { v: View? -> onProfileClicked(this@FeedLoopAdapter, this@ViewLoopHolder, v) }
            binding.tvRTUserName.setOnClickListener { v: View? -> onUserProfileClicked(this@FeedLoopAdapter, this@ViewLoopHolder, v) }
            binding.cardReposted.setOnClickListener { v: View? -> onRepostOwnerClicked(this@FeedLoopAdapter, this@ViewLoopHolder, v) }
            binding.tvOgOwnerName.setOnClickListener { v: View? -> onRepostOwnerTapped(this@FeedLoopAdapter, this@ViewLoopHolder, v) }
            binding.llComments.setOnClickListener { v: View? -> onRtCommentClicked(this@FeedLoopAdapter, this@ViewLoopHolder, v) }
            binding.tvRTDesc.setOnTouchListener { v: View, event: MotionEvent ->
                onDescriptionTouch(
                    this@ViewLoopHolder,
                    this@FeedLoopAdapter,
                    v,
                    event
                )
            }
            // Stops the parent from stealing the gesture on the single-line description, and
            // returns false so the click listener below still fires.
            binding.tvRTDescSingle.setOnTouchListener { v: View, event: MotionEvent? ->
                v.parent.requestDisallowInterceptTouchEvent(true)
                false
            }
            binding.tvRTDescSingle.setOnClickListener { v: View? -> onDescriptionTextClicked(this@FeedLoopAdapter, v) }
            binding.rlRTDesc.setOnClickListener { v: View? -> onDescriptionClicked(this@FeedLoopAdapter, v) }
            binding.rlOverlay.setOnClickListener { v: View? -> onOverlayClicked(this@FeedLoopAdapter, v) }
        }

        /**
         * Only acts when the message has a repost with an owner. It logs a profile click with the
         * owner's id and any brand status, then reports the repost owner.
         */
        private fun onRepostOwnerClicked(adapter: FeedLoopAdapter, holder: ViewLoopHolder, v: View?) {
            if (adapter.interfaceListener != null) {
                val repostModel: RepostModel? = adapter.messages?.get(holder.absoluteAdapterPosition)?.repostModel
                var model: MembersModel? = null
                if (repostModel != null) {
                    model = adapter.messages?.get(holder.absoluteAdapterPosition)?.repostModel?.owner
                }
                if (model != null) {
                    val properties = Properties()
                    properties.put("event_target_screen", "profile")
                    properties.put("user_id", model.userId)
                    val brandStatus = Utility.getBrandStatus(model)
                    if (!TextUtils.isEmpty(brandStatus)) {
                        properties.put("brand_status", brandStatus)
                    }
                    adapter.sendSegmentLogs("User Profile Clicked", properties, holder.absoluteAdapterPosition)
                    adapter.interfaceListener!!.onRepostOwnerClicked(holder.absoluteAdapterPosition)
                }
            }
        }

        /**
         * Differs from onRepostOwnerClicked only in its guard: it fires when a repost exists even
         * if the owner is null, and then logs a null user_id.
         */
        private fun onRepostOwnerTapped(adapter: FeedLoopAdapter, holder: ViewLoopHolder, v: View?) {
            if (adapter.interfaceListener != null) {
                val repostModel: RepostModel? = adapter.messages?.get(holder.absoluteAdapterPosition)?.repostModel
                if (repostModel != null) {
                    val model: MembersModel? = adapter.messages?.get(holder.absoluteAdapterPosition)?.repostModel?.owner
                    val properties = Properties()
                    properties.put("event_target_screen", "profile")
                    properties.put("user_id", model?.userId)
                    val brandStatus = Utility.getBrandStatus(model)
                    if (!TextUtils.isEmpty(brandStatus)) {
                        properties.put("brand_status", brandStatus)
                    }
                    adapter.sendSegmentLogs("User Profile Clicked", properties, holder.absoluteAdapterPosition)
                    adapter.interfaceListener!!.onRepostOwnerClicked(holder.absoluteAdapterPosition)
                }
            }
        }

        /**
         * Records a comment-screen navigation before telling the listener, which gets no position.
         */
        private fun onRtCommentClicked(adapter: FeedLoopAdapter, holder: ViewLoopHolder, v: View?) {
            if (adapter.interfaceListener != null) {
                val properties = Properties()
                properties.put("event_record_screen", "feed_loop")
                properties.put("event_target_screen", "comment")
                adapter.sendSegmentLogs("RT Comment Clicked", properties, holder.absoluteAdapterPosition)
                adapter.interfaceListener!!.onCommentsClicked()
            }
        }

        /**
         * Like the other one-step handlers below, this forwards only when a listener is set and
         * sends no row position.
         */
        private fun onLoopClicked(adapter: FeedLoopAdapter, v: View?) {
            if (adapter.interfaceListener != null) {
                adapter.interfaceListener!!.onLoopClicked()
            }
        }

        private fun onCloseCaptionClicked(adapter: FeedLoopAdapter, v: View?) {
            if (adapter.interfaceListener != null) {
                adapter.interfaceListener!!.onCloseCaptionClicked()
            }
        }

        private fun onUnlistedClicked(adapter: FeedLoopAdapter, v: View?) {
            if (adapter.interfaceListener != null) {
                adapter.interfaceListener!!.onUnlistedClicked()
            }
        }

        private fun onShareClicked(adapter: FeedLoopAdapter, v: View?) {
            if (adapter.interfaceListener != null) {
                adapter.interfaceListener!!.onShareClick()
            }
        }

        private fun onLinkClicked(adapter: FeedLoopAdapter, v: View?) {
            if (adapter.interfaceListener != null) {
                adapter.interfaceListener!!.onLinkClick()
            }
        }

        /**
         * Passes only the scrub position to the listener, so loading the preview image is left to
         * the listener.
         */
        override fun loadPreview(currentPosition: Long, max: Long) {
            if (interfaceListener != null) {
                interfaceListener!!.onLoadPreview(currentPosition)
            }
        }

        /**
         * Hiding the overlay here also means a LOADED ad event during scrubbing is handled as a
         * resume in handleAdEvent.
         */
        override fun onScrubStart(previewBar: PreviewBar) {
            binding.llRTAnimLayout.visibility = View.GONE
            if (interfaceListener != null) {
                interfaceListener!!.onScrubStart()
            }
        }

        override fun onScrubMove(previewBar: PreviewBar, progress: Int, fromUser: Boolean) {
        }

        @OptIn(UnstableApi::class)
        override fun onScrubStop(previewBar: PreviewBar) {
            player?.playWhenReady = true
            binding.llRTAnimLayout.visibility = View.VISIBLE
            if (interfaceListener != null) {
                interfaceListener!!.onScrubEnd()
            }
        }

        /**
         * Logs with target "none" because the menu opens on the current screen.
         */
        private fun onMoreOptionsClicked(adapter: FeedLoopAdapter, holder: ViewLoopHolder, v: View?) {
            if (adapter.interfaceListener != null) {
                val properties = Properties()
                properties.put("event_target_screen", "none")
                adapter.sendSegmentLogs("More Options Clicked", properties, holder.absoluteAdapterPosition)
                adapter.interfaceListener!!.onMoreOptionsClicked()
            }
        }

        /**
         * Logs and opens the profile of the message owner only when the owner is set.
         * onUserProfileClicked does the same for taps on the user name.
         */
        private fun onProfileClicked(adapter: FeedLoopAdapter, holder: ViewLoopHolder, v: View?) {
            if (adapter.interfaceListener != null) {
                val model: MembersModel? = adapter.messages?.get(holder.absoluteAdapterPosition)?.owner
                if (model != null) {
                    val properties = Properties()
                    properties.put("event_target_screen", "profile")
                    properties.put("user_id", model.userId)
                    val brandStatus = Utility.getBrandStatus(model)
                    if (!TextUtils.isEmpty(brandStatus)) {
                        properties.put("brand_status", brandStatus)
                    }
                    adapter.sendSegmentLogs("User Profile Clicked", properties, holder.absoluteAdapterPosition)
                    adapter.interfaceListener!!.onProfileClick(holder.absoluteAdapterPosition)
                }
            }
        }

        private fun onSparkClicked(adapter: FeedLoopAdapter, v: View?) {
            if (adapter.interfaceListener != null) {
                adapter.interfaceListener!!.onSparkClicked()
            }
        }

        private fun onUserProfileClicked(adapter: FeedLoopAdapter, holder: ViewLoopHolder, v: View?) {
            if (adapter.interfaceListener != null) {
                val model: MembersModel? = adapter.messages?.get(holder.absoluteAdapterPosition)?.owner
                if (model != null) {
                    val properties = Properties()
                    properties.put("event_target_screen", "profile")
                    properties.put("user_id", model.userId)
                    val brandStatus = Utility.getBrandStatus(model)
                    if (!TextUtils.isEmpty(brandStatus)) {
                        properties.put("brand_status", brandStatus)
                    }
                    adapter.sendSegmentLogs("User Profile Clicked", properties, holder.absoluteAdapterPosition)
                    adapter.interfaceListener!!.onProfileClick(holder.absoluteAdapterPosition)
                }
            }
        }

        /**
         * Reached by a tap on the description container, as opposed to the delayed text tap in
         * onDescriptionTouch.
         */
        private fun onDescriptionClicked(adapter: FeedLoopAdapter, v: View?) {
            if (adapter.interfaceListener != null) {
                adapter.interfaceListener!!.onDescriptionClicked()
            }
        }

        private fun onDescriptionTextClicked(adapter: FeedLoopAdapter, v: View?) {
            if (adapter.interfaceListener != null) {
                adapter.interfaceListener!!.onDescriptionClicked()
            }
        }

        /**
         * Turns a tap on the multi-line description into a click 300 ms after ACTION_UP, unless a
         * move came in between or a mention was tapped in the meantime. Returning false lets the
         * TextView still handle its own touch, which is what runs the mention spans.
         */
        private fun onDescriptionTouch(
            holder: ViewLoopHolder,
            adapter: FeedLoopAdapter,
            v: View,
            event: MotionEvent
        ): Boolean {
            // Keeps the pager from taking over the gesture while the description handles touches.
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    holder.pendingDescriptionClick = true
                    adapter.mentionTapped = false
                }
                // The 300 ms delay gives a mention span's callback time to set mentionTapped
                // before the check runs.
                MotionEvent.ACTION_UP -> if (holder.pendingDescriptionClick) {
                    Handler(Looper.getMainLooper()).postDelayed(
                        { this.onDescriptionDelayedClick(adapter) }, 300
                    )
                }
                MotionEvent.ACTION_MOVE -> holder.pendingDescriptionClick = false
            }
            return false
        }

        /**
         * Runs on the main looper after the delay and reads mentionTapped at that moment, not at
         * the time of the tap.
         */
        private fun onDescriptionDelayedClick(adapter: FeedLoopAdapter) {
            if (!adapter.mentionTapped && adapter.interfaceListener != null) {
                adapter.interfaceListener!!.onDescriptionClicked()
            }
        }

        private fun onOverlayClicked(adapter: FeedLoopAdapter, v: View?) {
            if (adapter.interfaceListener != null) {
                adapter.interfaceListener!!.onOverlayClicked()
            }
        }

        /**
         * Logs the repost navigation before the listener is told, with the row position passed
         * only to logging.
         */
        private fun onRepostClicked(adapter: FeedLoopAdapter, holder: ViewLoopHolder, v: View?) {
            if (adapter.interfaceListener != null) {
                val properties = Properties()
                properties.put("event_target_screen", "repost")
                adapter.sendSegmentLogs("Repost Clicked", properties, holder.absoluteAdapterPosition)
                adapter.interfaceListener!!.onRepostClicked()
            }
        }
    }

    /**
     * The retry row shown for the "-1001" message. Its only action is the try-again button.
     */
    inner
    class NoInternetViewHolder(val binding: LayoutNoInternetScreenBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            binding.btntryAgain.setOnClickListener { v -> onTryAgainClicked(this, this@FeedLoopAdapter, v) }
        }

        /**
         * Ignores taps while the loader is showing, so a retry already under way, which
         * manageTryAgainLoader shows, is not started again.
         */
        private fun onTryAgainClicked(holder: NoInternetViewHolder, adapter: FeedLoopAdapter, v: View) {
            if (holder.binding.loaderTryAgain.visibility == View.GONE) {
                if (adapter.interfaceListener != null) {
                    adapter.interfaceListener!!.tryAgain()
                }
            }
        }
    }

    /**
     * Fixed screen name added to every sendSegmentLogs event and to the ad event logs.
     */
    internal val eventRecordScreen: String
        get() = "feed_loop"
    fun getEventRecordScreen(): String = eventRecordScreen

    /**
     * Shows the description only when both descriptionText and descriptionData are non-empty, and
     * fills the multi-line and single-line views with the same content. A mention tap sets
     * mentionTapped before the listener gets the mention value. Otherwise both texts are cleared
     * and the container is hidden.
     */
    fun showGroupInfo(holder: ViewLoopHolder, messageModel: MessageModel?) {
        val binding = holder.binding
        if (!TextUtils.isEmpty(messageModel?.descriptionText) && !TextUtils.isEmpty(messageModel?.descriptionData)) {
            binding.rlRTDesc.visibility = View.VISIBLE
            binding.tvRTDesc.setDescriptionText(
                activity,
                messageModel?.descriptionData ?: "",
                messageModel?.descriptionText ?: ""
            ) { value ->
                mentionTapped = true
                if (interfaceListener != null) {
                    interfaceListener!!.onMentionsClicked(value)
                }
            }
            binding.tvRTDescSingle.setDescriptionText(
                activity,
                messageModel?.descriptionData ?: "",
                messageModel?.descriptionText ?: ""
            ) { value ->
                mentionTapped = true
                if (interfaceListener != null) {
                    interfaceListener!!.onMentionsClicked(value)
                }
            }
        } else {
            binding.rlRTDesc.visibility = View.GONE
            binding.tvRTDesc.text = ""
            binding.tvRTDescSingle.text = ""
        }

        // The visibility row is hidden in every case, whatever the description holds.
        binding.llWhoCanSeeRT.visibility = View.GONE

        binding.rlRTDesc.invalidate()
    }

    /**
     * Takes the caller's list as the new data and chooses how to notify. Changed data with pos 0,
     * where the changed ids cover as many entries as the list has, redraws everything; other
     * changed data rebinds only rows whose id is in remainingMessageIds and that have media.
     * Unchanged data redraws everything when pos is 0 or items were added at the top. Otherwise,
     * rows from pos to the end are reported as inserted.
     */
    fun updateData(
        messages: MutableList<MessageModel>,
        pos: Int,
        isDataChanged: Boolean,
        remainingMessageIds: ArrayList<String>,
        sizeOfInsertedAtTop: Int
    ) {
        this.messages = messages
        Utility.showLog("resp", "$pos $isDataChanged $remainingMessageIds")
        if (isDataChanged) {
            // A non-empty id list as long as the message list is taken as a full change, so it
            // redraws everything instead of sending one change per row.
            if (pos == 0 && remainingMessageIds.size != 0 && remainingMessageIds.size == messages.size) {
                notifyDataSetChanged()
            } else {
                val size = messages.size
                for (i in 0 until size) {
                    val model = messages[i]
                    if (remainingMessageIds.contains(model.messageId) && !TextUtils.isEmpty(model.mediaUrl)) {
                        Utility.showLog("PlayerAD", "Notify called $i")
                        notifyItemChanged(i)
                    }
                }
            }
        } else {
            if (pos == 0 && sizeOfInsertedAtTop == 0) {
                notifyDataSetChanged()
            } else if (sizeOfInsertedAtTop > 0) {
                notifyDataSetChanged()
            } else {
                // pos must be the old size. For example, a list that grew from 10 to 15 with pos
                // 10 reports 5 rows inserted at 10.
                notifyItemRangeInserted(pos, messages.size - pos)
            }
        }
    }

    /**
     * Retry rows need no binding and return early. For a video row, this fills the owner, loop,
     * repost, counters and description views, and leaves the player to onViewAttachedToWindow.
     */
    @OptIn(UnstableApi::class)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val loopHolder = when (holder) {
            is ViewLoopHolder -> holder
            else -> return
        }

        val binding = loopHolder.binding

        Utility.showLog("Player", "OnBindViewHolder $position")
        val messageModel = messages?.get(position)
        // Read back by onViewAttachedToWindow to choose what bindPlayer plays.
        binding.flMain.tag = messageModel
        // Each tag joins a fixed prefix with the position at bind time; position 3, for example,
        // gives "video3". The videoView tag is what the attach and detach logs print.
        binding.videoView.tag = "video$position"
        binding.ivThumbnail.tag = "image$position"
        binding.ivRTShare.tag = "share_video$position"
        binding.ivRTLink.tag = "link$position"
        binding.ivRTRepost.tag = "ll_repost$position"
        binding.ivRTMoreOptions.tag = "more_options_layout$position"
        binding.tvRTDesc.tag = "tv_desc$position"
        binding.tvRTDescSingle.tag = "tv_desc_single$position"
        binding.rlRTDesc.tag = "rl_desc$position"
        binding.llRTBottomLayout.tag = "ll_bottom$position"
        binding.llWhoCanSeeRT.tag = "who_can_see_ll$position"
        binding.rlOverlay.tag = "overlay$position"
        binding.ivMuteIcon.tag = "iv_mute$position"
        binding.shimmerLoopFiller.tag = "shimmer_filler$position"
        binding.llRTAnimLayout.tag = "ll_rt_bottom$position"
        binding.llVideoUnavailable.tag = "ll_video_unavailable$position"
        binding.sparkViewRT.tag = "ll_spark$position"
        binding.tvRTSparks.tag = "tv_spark$position"
        binding.cardLinkOutPreview.tag = "card_link_out_preview$position"
        binding.rvLinkOutPreview.tag = "rv_link_out_preview$position"
        binding.cardCTA.tag = "card_cta$position"
        binding.tvCTAText.tag = "tv_cta_text$position"
        binding.rlAdLinkOuts.tag = "rl_ad_linkOuts$position"
        binding.cardAdLinkOutPreview.tag = "card_ad_link_out_preview$position"
        binding.rvAdLinkOutPreview.tag = "rv_ad_link_out_preview$position"
        binding.cardAdCTA.tag = "card_ad_cta$position"
        binding.tvAdCTAText.tag = "tv_ad_cta_text$position"
        loopHolder.ivPreviewImage.tag = "iv_preview_image$position"
        loopHolder.tvProgressDuration.tag = "tv_preview_duration$position"
        binding.tvComments.tag = "tv_comment_count$position"
        // The mute icon hides for messages with a clickableURL or a deleted video, and otherwise
        // follows muted.
        if (!TextUtils.isEmpty((if (messageModel != null) messageModel.clickableURL else null)) || (messageModel != null && messageModel.isVideoDeleted)) {
            binding.ivMuteIcon.visibility = View.GONE
        } else if (muted) {
            binding.ivMuteIcon.visibility = View.VISIBLE
        } else {
            binding.ivMuteIcon.visibility = View.GONE
        }
        binding.llComments.visibility = View.VISIBLE
        binding.llRTBottomLayout.visibility = View.VISIBLE
        binding.ivRTMoreOptions.visibility = View.VISIBLE
        // There are three states: a deleted video shows the unavailable panel, a message without
        // media shows the shimmer filler, and anything else shows the full overlay. Scrub previews
        // are off in the first two.
        if (messageModel != null && messageModel.isVideoDeleted) {
            binding.llVideoUnavailable.visibility = View.VISIBLE
            binding.shimmerLoopFiller.visibility = View.GONE
            binding.llRTAnimLayout.visibility = View.GONE
            loopHolder.previewTimeBar.isPreviewEnabled = false
        } else if (TextUtils.isEmpty(messageModel?.mediaUrl)) {
            binding.shimmerLoopFiller.visibility = View.VISIBLE
            binding.llRTAnimLayout.visibility = View.GONE
            binding.llVideoUnavailable.visibility = View.GONE
            loopHolder.previewTimeBar.isPreviewEnabled = false
        } else {
            binding.llVideoUnavailable.visibility = View.GONE
            binding.shimmerLoopFiller.visibility = View.GONE
            binding.llRTAnimLayout.visibility = View.VISIBLE
            // Errors while binding the owner are logged, and the rest of the row still binds.
            try {
                if (messageModel?.owner != null) {
                    binding.tvRTUserName.text = String.format("@%s", messageModel.owner?.userName)
                    // The small profile image is preferred, and profileImage is used only when
                    // profileImageS is empty.
                    if (!TextUtils.isEmpty(messageModel.owner?.profileImageS)) {
                        binding.llUserDp.setDpWithImage(
                            activity, messageModel.owner != null && messageModel.owner!!.isAvatar,
                            messageModel.owner?.profileImageS, "", false
                        )
                    } else {
                        binding.llUserDp.setDpWithImage(
                            activity, messageModel.owner != null && messageModel.owner!!.isAvatar,
                            messageModel.owner?.profileImage, "", false
                        )
                    }
                    if (messageModel.owner?.brand != null) {
                        binding.llProfileBadge.visibility = View.VISIBLE
                        binding.llProfileBadge.setBrandBadge(messageModel.owner?.brand)
                    } else {
                        binding.llProfileBadge.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                Utility.showLogException(e)
            }
            bindLoopGroup(loopHolder)
            // Scrub previews are on only when the message has a sprite image path.
            loopHolder.previewTimeBar.isPreviewEnabled =
                !TextUtils.isEmpty(messageModel?.spriteImagePath)
            // The repost button needs both SDK checks to pass and the message to have a repost
            // source.
            if (SDKSettings.canPerformLockedAction(activity) && SDKSettings.isRepostEnable()) {
                if (messageModel != null && messageModel.isRepostSourceAvailable) {
                    binding.ivRTRepost.visibility = View.VISIBLE
                } else {
                    binding.ivRTRepost.visibility = View.GONE
                }
            } else {
                binding.ivRTRepost.visibility = View.GONE
            }
            // The original-owner card shows only when the repost has an owner, and its badge only
            // when that owner has a brand.
            if (messageModel?.repostModel != null) {
                if (messageModel.repostModel?.owner != null) {
                    binding.cardReposted.visibility = View.VISIBLE
                    binding.tvOgOwnerName.text = "@" + messageModel.repostModel?.owner?.userName
                    if (messageModel.repostModel?.owner?.brand != null) {
                        binding.llRepostProfileBadge.visibility = View.VISIBLE
                        messageModel.repostModel?.owner?.brand?.let {
                            binding.llRepostProfileBadge.setBrandBadge(
                                it
                            )
                        }
                    } else {
                        binding.llRepostProfileBadge.visibility = View.GONE
                    }
                } else {
                    binding.cardReposted.visibility = View.GONE
                    binding.llRepostProfileBadge.visibility = View.GONE
                }
            } else {
                binding.cardReposted.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(messageModel?.recordedByText)) {
                binding.tvRTRecordedByText.visibility = View.VISIBLE
                binding.tvRTRecordedByText.text = messageModel?.recordedByText
            } else {
                binding.tvRTRecordedByText.visibility = View.GONE
            }
            // An empty count or "0" shows "0" directly. Any other value is parsed to a Long and
            // passed to Utility.formatNumber.
            if (!TextUtils.isEmpty(messageModel?.noOfComments) && "0" != messageModel?.noOfComments) {
                binding.tvComments.text = Utility.formatNumber(messageModel?.noOfComments?.toLong() ?: 0L)
            } else {
                binding.tvComments.text = "0"
            }
            // The captions button needs the SDK transcription setting and a transcribed message.
            if (SDKSettings.isShareTranscriptionEnable()) {
                if (messageModel != null && messageModel.isTranscribed) {
                    binding.ivCC.visibility = View.VISIBLE
                } else {
                    binding.ivCC.visibility = View.GONE
                }
            } else {
                binding.ivCC.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(messageModel?.sparkCount)) {
                binding.tvRTSparks.text = Utility.formatNumber(messageModel?.sparkCount?.toLong() ?: 0L)
            } else {
                binding.tvRTSparks.text = "0"
            }
            // The spark state is set explicitly both ways, because a reused holder may still show
            // the last message's state.
            if (messageModel != null && messageModel.isSparked) {
                binding.sparkViewRT.setSpark()
            } else {
                binding.sparkViewRT.setUnSpark()
            }
        }
        // Runs in all three states, so a deleted or pending message can still show its
        // description.
        showGroupInfo(loopHolder, messageModel)

        binding.videoView.requestFocus()
    }

    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder.
     */
    companion object {
        const val VIEW_TYPE_NORMAL = 0
        const val VIEW_TYPE_NO_INTERNET = 1
    }
}
