/*
 * Adapts one mutable list of ExploreViewModel rows into a vertical video feed in which each row is
 * a video post, an end-of-feed loop or community suggestion pager, or a no-internet retry screen.
 * getItemViewType and onCreateViewHolder share the codes 1 to 4, and onBindViewHolder fills each
 * row. For video rows, bind stores the model in flMain's tag. Attaching reads that model back and
 * builds an ExoPlayer with an IMA ads loader, and detaching or recycling tears it down. Clicks,
 * scrubs and ad events flow out through FeedAdapterListener, and end-of-feed actions flow out
 * through EndOfFeedSuggestionPagerEventListener.
 */
package com.lanmedor.sdk.ui.adapter

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
import androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lanmedor.lanmedor.EventPropertiesBuilder
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.lanmedor.TextFormatter
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.StringFormatHelper
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.CommunityMemberRole
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.LogType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.interfaces.CommunityAdapterListener
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedAdapterListener
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MenuViewModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.viewmodel.ContentSuggestionsViewModel
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.databinding.DiscoverVideoItemBinding
import com.lanmedor.sdk.databinding.EndOfFeedItemBinding
import com.lanmedor.sdk.databinding.EndOfForYouFeedBinding
import com.lanmedor.sdk.databinding.LayoutNoInternetScreenBinding
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.CustomMaterialCardView
import com.lanmedor.sdk.ui.customview.PreviewTimeBar
import com.bumptech.glide.Glide
import com.github.rubensousa.previewseekbar.PreviewBar
import com.github.rubensousa.previewseekbar.PreviewLoader
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import java.util.regex.Pattern

/**
 * Recycler view adapter for feed video list
 *
 * @property activity - Object of current running activity
 * @property fragment - Object of current running fragment
 * @property items - List of the posts to display in the feed
 * @property menuViewModel - Object for view model used to get the post data
 */
class FeedRTAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared backing list for every row; removeAt and the two setEndOfFeed methods change it in
     * place, so the caller's list changes as well.
     */
    private val items: MutableList<ExploreViewModel<*>>
    internal val activity: Activity?
    val fragment: Fragment
    private var menuViewModel: MenuViewModel? = null
    internal var feedListener: FeedAdapterListener? = null
    @JvmField var muted = false
    fun setMuted(muted: Boolean) { this.muted = muted }
    /**
     * Loop suggestions for the end-of-feed pager; null and empty both show the "go to feed" button
     * instead of the pager.
     */
    internal var endOfFeedLoops: ArrayList<LoopsModel>? = null
    /**
     * Running net count of subscribe taps in the end-of-feed pager: plus one per subscribe and
     * minus one per unsubscribe, so it can drop below zero.
     */
    @JvmField var eofSubscribedLoopCount = 0
    fun getEofSubscribedLoopCount() = eofSubscribedLoopCount
    @JvmField var suggestedCommunities: ArrayList<CommunityModel>? = null
    fun setSuggestedCommunities(list: ArrayList<CommunityModel>?) { suggestedCommunities = list }
    /**
     * Communities joined from the horizontal end-of-feed pager; a join adds the model and a leave
     * removes it, with equality decided by CommunityModel.
     */
    var eofJoinedCommunities: ArrayList<CommunityModel> = ArrayList()
    /**
     * Set to 4 only by setEndOfFeedLoopsData; onBindViewHolder then picks the
     * subscription-specific description texts.
     */
    private var endOfFeedType: Int? = null
    internal var endOfLoops = false
    /**
     * Page number that is passed to ContentSuggestionsViewModel.suggestLoops when more loop
     * suggestions are fetched; it starts at 2.
     */
    internal var loopsPage = 2
    private var endOfFeedListener: EndOfFeedSuggestionPagerEventListener? = null
    @JvmField var embedId: String? = null
    fun setEmbedId(embedId: String?) { this.embedId = embedId }
    private var interactionListener: FeedInteractionListener? = null
    /**
     * Shared across all rows: a mention tap sets it, and the delayed description click reads it,
     * so that a mention tap does not also count as a description tap.
     */
    private var mentionClicked = false
    /**
     * Top margin in pixels for each video row's bottom inner layout, computed once in the
     * constructor and applied by ViewHolder.adjustBottomLayoutMargin.
     */
    private val bottomMargin: Int
    /**
     * Size of the first laid-out video view, captured once by storeVideoSize; it is 0 until then,
     * and it feeds the macro substitution in Utility.fetchMacros.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    private var isFeedFragment = false
    var isMyProfile = false
    var type: String? = null
    var tag: String? = null

    /**
     * The cast below requires data to be a non-null ArrayList; any other list type, or null, makes
     * construction throw.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(activity: Activity?, fragment: Fragment, data: List<ExploreViewModel<*>>?, menuViewModel: MenuViewModel?) : super() {
        items = data as ArrayList<ExploreViewModel<*>>
        this.activity = activity
        this.fragment = fragment
        this.menuViewModel = menuViewModel
        // A quarter of the second value from Utility.getScreenWidthHeight minus 70 dp; for example
        // 2400 gives 600, and if dpToPx gives 210 the margin is 390.
        bottomMargin = ((Utility.getScreenWidthHeight(activity)[1] / 4) - Utility.dpToPx(70.0f, activity)).toInt()
    }

    /**
     * Variant used for profile and feed screens; it keeps menuViewModel null, so loading more loop
     * suggestions passes a fresh MenuViewModel.
     */
    constructor(activity: Activity?, fragment: Fragment, data: MutableList<ExploreViewModel<*>>, isMyProfile: Boolean, isFeedFragment: Boolean, type: String?, tag: String?) : super() {
        items = data
        this.activity = activity
        this.fragment = fragment
        this.isFeedFragment = isFeedFragment
        this.isMyProfile = isMyProfile
        this.type = type
        this.tag = tag
        bottomMargin = ((Utility.getScreenWidthHeight(activity)[1] / 4) - Utility.dpToPx(70.0f, activity)).toInt()
    }

    /**
     * Page transformer for the horizontal community pager: each page shifts by position times
     * -(8·2+16) dp. At a factor of 3 px per dp, the page at position 1 gets translationX -96,
     * pulling neighbours toward the centre; RTL layouts flip the sign.
     */
    private fun transformCommunityPage(holder: EndOfFeedCommunitiesViewHolder, page: View, position: Float) {
        val myOffset = Utility.dpToPx(8f, activity) * 2 + Utility.dpToPx(16f, activity)
        val offset = position * -myOffset
        if (ViewCompat.getLayoutDirection(holder.vpHorizontalCommunitySuggestions) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            page.translationX = -offset
        } else {
            page.translationX = offset
        }
    }

    /**
     * Same shift as transformCommunityPage, applied to the loop suggestion pager and computed in
     * floating point.
     */
    private fun transformLoopPage(holder: EndOfFeedLoopsViewHolder, page: View, position: Float) {
        val myOffset = Utility.dpToPx(8f, activity) * 2f + Utility.dpToPx(16f, activity)
        val offset = position * -myOffset
        if (ViewCompat.getLayoutDirection(holder.vpLoopSuggestions) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            page.translationX = -offset
        } else {
            page.translationX = offset
        }
    }

    /**
     * Adds the content id, category ("loop" for LOOP and CLICKABLE_POST, otherwise empty) and
     * event_record_screen, overwriting any caller value for that key, before sending. Any
     * exception, such as an out-of-range position, is printed and the event is dropped.
     */
    private fun sendSegmentLogs(segmentEvent: String, properties: Properties, position: Int) {
        try {
            properties["content_id"] = items[position].feedId
            properties["content_category"] = if (items[position].type == ExploreVideoType.LOOP || items[position].type == ExploreVideoType.CLICKABLE_POST) "loop" else ""
            properties["event_record_screen"] = getEventRecordScreen()
            // Only "Video Saved", matched ignoring case, is sent with LogType.EVENT; every other
            // event uses the default overload.
            if(segmentEvent.equals("Video Saved", true)){
                GenuInApplication.instance.sendEventLogs(segmentEvent, properties, LogType.EVENT)
            } else {
                GenuInApplication.instance.sendEventLogs(segmentEvent, properties)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Returns the count of items in the feed
     *
     * @return the count
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns the view type of the item present at the position
     * @param position int at which position view type is find
     */
    override fun getItemViewType(position: Int): Int {
        // The codes returned here must match the when branches in onCreateViewHolder: 2 loops
        // pager, 3 communities (horizontal or vertical share a holder), 4 no internet, 1 anything
        // else.
        super.getItemViewType(position)
        return when (items[position].type) {
            ExploreVideoType.END_OF_FEED_LOOPS -> 2
            ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL, ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL -> 3
            ExploreVideoType.NO_INTERNET -> 4
            else -> 1
        }
    }

    /**
     * check if loop deletion is enabled
     */
    fun isDeleteLoopEnable(exploreViewModel: ExploreViewModel<*>): Boolean {
        // True for LOOP or CLICKABLE_POST rows when memberInfo.role is "1", or when the
        // community's loggedInUserRole (non-zero) equals LEADER or MODERATOR. For example, a
        // MODERATOR role with no memberInfo returns true, and every other row type returns false.
        return if (exploreViewModel.type == ExploreVideoType.LOOP || exploreViewModel.type == ExploreVideoType.CLICKABLE_POST) {
            val loopsModel = exploreViewModel.obj as LoopsModel
            var showDelete = false
            var isLeaderRole = false
            var isModeratorRole = false

            if (loopsModel.community != null) {
                // A role of 0 leaves both flags false, so only the memberInfo check can still
                // grant deletion.
                if (loopsModel.community!!.loggedInUserRole != 0) {
                    isLeaderRole = loopsModel.community!!.loggedInUserRole == CommunityMemberRole.LEADER.value
                    isModeratorRole = loopsModel.community!!.loggedInUserRole == CommunityMemberRole.MODERATOR.value
                }
            }
            if (loopsModel.memberInfo != null) {
                if (loopsModel.memberInfo!!.role == "1") {
                    return true
                }
            }
            if (isLeaderRole || isModeratorRole) {
                showDelete = true
            }
            showDelete
        } else {
            false
        }
    }

    /**
     * checks if video deletion is enabled
     */
    fun isDeleteVideoEnable(exploreViewModel: ExploreViewModel<*>): Boolean {
        // Same rules as isDeleteLoopEnable plus one more: the loop's ownerId matching the
        // logged-in user id, ignoring case, also returns true.
        return if (exploreViewModel.type == ExploreVideoType.LOOP || exploreViewModel.type == ExploreVideoType.CLICKABLE_POST) {
            val loopsModel = exploreViewModel.obj as LoopsModel
            var showDelete = false
            var isLeaderRole = false
            var isModeratorRole = false

            if (loopsModel.community != null) {
                if (loopsModel.community!!.loggedInUserRole != 0) {
                    isLeaderRole = loopsModel.community!!.loggedInUserRole == CommunityMemberRole.LEADER.value
                    isModeratorRole = loopsModel.community!!.loggedInUserRole == CommunityMemberRole.MODERATOR.value
                }
            }

            if (loopsModel.memberInfo != null) {
                if (loopsModel.memberInfo!!.role == "1") {
                    return true
                }
            }

            if (loopsModel.ownerId != null) {
                if (loopsModel.ownerId!!.equals(Utility.getLoggedInUserId(activity), ignoreCase = true)) {
                    return true
                }
            }

            if (isLeaderRole || isModeratorRole) {
                showDelete = true
            }
            showDelete
        } else {
            false
        }
    }

    /**
     * manage loader for try again on button click
     */
    fun manageTryAgainLoader(pager: DiscreteScrollView, isVisible: Boolean) {
        // Shows or hides the retry spinner on the first NO_INTERNET row; nothing happens if there
        // is no such row or its holder is not currently bound in the pager.
        val viewHolderPosition = items.indexOfFirst { model -> model.type == ExploreVideoType.NO_INTERNET }
        if (viewHolderPosition != -1) {
            val viewHolder = pager.findViewHolderForAdapterPosition(viewHolderPosition)
            if (viewHolder is NoInternetViewHolder) {
                viewHolder.binding.loaderTryAgain.visibility = if (isVisible) View.VISIBLE else View.GONE
            }

        }
    }

    /**
     * Binds the data to the view holder
     *
     * @param holder - the view holder for which the data is bound
     * @param position - the position of the post in the list
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Utility.showLog("Player", "OnBindViewHolder $position")
        // Row types are tested by model type here, not by holder type, so the model at this
        // position must have produced the matching holder in onCreateViewHolder.
        val exploreViewModel = items[position]

        if (exploreViewModel.type == ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL) {
            val viewHolder = holder as EndOfFeedCommunitiesViewHolder
            // Each view gets a tag ending in the adapter position, which keeps tags distinct from
            // row to row; removeAt rebinds later rows so the suffixes stay current.
            viewHolder.llLoader.tag = "ll_loader$position"
            viewHolder.llEndOfFeedContent.tag = "ll_end_of_feed_content$position"
            viewHolder.llPagerContainer.tag = "ll_pager_container$position"
            viewHolder.llVertical.visibility = View.GONE
            viewHolder.llHorizontal.visibility = View.VISIBLE
            // Only a non-null empty list hides the pager; a null list keeps it visible and gives
            // the adapter an empty list.
            if (suggestedCommunities != null && suggestedCommunities!!.isEmpty()) {
                viewHolder.llPagerContainer.visibility = View.GONE
            } else {
                viewHolder.llPagerContainer.visibility = View.VISIBLE
            }

            // Inside the SDK, the customise and create-community buttons are swapped for "watch
            // again" and the SDK description text.
            if (SDKSettings.isFromSdk) {
                viewHolder.btnCustomise.visibility = View.GONE
                viewHolder.btnCreateCommunity.visibility = View.GONE
                viewHolder.btnWatchAgain.visibility = View.VISIBLE
                viewHolder.tvFeedEndDesc.setText(R.string.end_of_feed_sdk_desc)
            } else {
                viewHolder.btnCustomise.visibility = View.VISIBLE
                viewHolder.btnCreateCommunity.visibility = View.VISIBLE
                viewHolder.btnWatchAgain.visibility = View.GONE
                viewHolder.tvFeedEndDesc.setText(R.string.for_you_end_of_feed_desc)
            }

            if (suggestedCommunities == null || suggestedCommunities!!.isNotEmpty()) {
                viewHolder.vpHorizontalCommunitySuggestions.adapter = if (activity != null) SliderCommunitySuggestionRecyclerAdapter(activity, suggestedCommunities ?: ArrayList(), object : CommunityAdapterListener {
                    override fun onRoleClicked(communityModel: CommunityModel) {
                        // Joining: the community is recorded and reported, and 500 ms later the
                        // pager advances to the next page unless this was the last one; with 5
                        // suggestions, joining index 2 moves to 3 and index 4 stays. The role is
                        // flipped to MEMBER locally.
                        if (communityModel.role == CommunityMemberRole.NONE.value) {
                            eofJoinedCommunities.add(communityModel)
                            val indexOfModel = suggestedCommunities?.indexOf(communityModel) ?: 0
                            endOfFeedListener?.onCommunityJoinClick(communityModel, true)
                            if (indexOfModel < (suggestedCommunities?.size ?: 0) - 1) {
                                Handler(Looper.getMainLooper()).postDelayed({ viewHolder.vpHorizontalCommunitySuggestions.setCurrentItem(indexOfModel + 1, true) }, 500)
                            }
                            communityModel.role = CommunityMemberRole.MEMBER.value
                        } else if (communityModel.role == CommunityMemberRole.MEMBER.value) {
                            eofJoinedCommunities.remove(communityModel)
                            endOfFeedListener?.onCommunityJoinClick(communityModel, false)
                            communityModel.role = CommunityMemberRole.NONE.value
                        }
                    }

                    override fun onCommunityClicked(communityModel: CommunityModel) {
                    }

                    override fun onCreateCommunityClicked() {
                    }

                }, false) else null

                viewHolder.vpHorizontalCommunitySuggestions.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        endOfFeedListener?.onItemScroll()
                    }
                })
                viewHolder.vpHorizontalCommunitySuggestions.orientation = ViewPager2.ORIENTATION_HORIZONTAL
                viewHolder.vpHorizontalCommunitySuggestions.clipToPadding = false
                viewHolder.vpHorizontalCommunitySuggestions.clipChildren = false
                viewHolder.vpHorizontalCommunitySuggestions.offscreenPageLimit = 1
                // offscreenPageLimit 1 with clipping disabled keeps the neighbouring pages drawn,
                // so the transformer's shift makes them peek in at the edges.
                viewHolder.vpHorizontalCommunitySuggestions.setPageTransformer { page, position -> transformCommunityPage(viewHolder, page, position) }
            }
        } else if (exploreViewModel.type == ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL) {
            val viewHolder = holder as EndOfFeedCommunitiesViewHolder
            viewHolder.llLoader.tag = "ll_loader$position"
            viewHolder.llEndOfFeedContent.tag = "ll_end_of_feed_content$position"
            viewHolder.llVertical.visibility = View.VISIBLE
            viewHolder.llPagerContainer.tag = "ll_pager_container$position"
            viewHolder.llHorizontal.visibility = View.GONE
            // The vertical list shows at most the first three suggestions, copied into a new
            // ArrayList; 5 suggestions give 3, and 2 give the original list.
            viewHolder.rvVerticalCommunitySuggestions.adapter = if (activity != null) SliderCommunitySuggestionRecyclerAdapter(activity,
                (if ((suggestedCommunities?.size ?: 0) > 3) suggestedCommunities?.subList(0, 3)?.let { ArrayList(it) } else suggestedCommunities) ?: ArrayList(), object: CommunityAdapterListener {
                override fun onRoleClicked(communityModel: CommunityModel) {
                    if (communityModel.role == CommunityMemberRole.NONE.value) {
                        endOfFeedListener?.onCommunityJoinClick(communityModel, true)
                    } else if (communityModel.role == CommunityMemberRole.MEMBER.value) {
                        endOfFeedListener?.onCommunityJoinClick(communityModel, false)
                        communityModel.role = CommunityMemberRole.NONE.value
                    }
                }

                override fun onCommunityClicked(communityModel: CommunityModel) {
                }

                override fun onCreateCommunityClicked() {
                }

            }, true) else null
            viewHolder.rvVerticalCommunitySuggestions.layoutManager = LinearLayoutManager(activity)
        } else if (exploreViewModel.type == ExploreVideoType.END_OF_FEED_LOOPS) {
            val viewHolder = holder as EndOfFeedLoopsViewHolder
            // Button text names the first tab from FeedViewModel; a null instance or name gives
            // the text "null" inside the quotes.
            val goToBtnText = "Go to '${FeedViewModel.getInstance()?.firstTabName}' feed"
            viewHolder.btnGoToForYou.text =  goToBtnText
            if (endOfFeedLoops!= null && endOfFeedLoops!!.isNotEmpty()) {
                // A single row means the end-of-feed item is the whole feed, so the "all caught
                // up" header is hidden and the empty-subscriptions text is used.
                if (items.size == 1) {
                    viewHolder.tvFeedEndMsg.visibility = View.GONE
                    viewHolder.ivAllCaughtUp.visibility = View.GONE
                    if (endOfFeedType == 4) {
                        viewHolder.tvFeedEndDesc.text = fragment.getString(R.string.empty_feed_subscriptions)
                    }
                } else {
                    viewHolder.tvFeedEndMsg.visibility = View.VISIBLE
                    viewHolder.ivAllCaughtUp.visibility = View.VISIBLE
                    if (endOfFeedType == 4) {
                        viewHolder.tvFeedEndDesc.text = fragment.getString(R.string.subscriptions_end_desc)
                    }
                    viewHolder.vpLoopSuggestions.visibility = View.VISIBLE
                    viewHolder.btnGoToForYou.visibility = View.GONE
                }
            } else {
                if (endOfFeedType == 4) {
                    // With no suggestions, the empty-suggestions string is formatted with the
                    // first tab name as its single argument.
                    TextFormatter.setFormattedText(
                        arrayOf<Any?>(FeedViewModel.getInstance()?.firstTabName), 1,
                        fragment.getString(R.string.empty_suggestions_subscriptions), "format(...)",
                        viewHolder.tvFeedEndDesc
                    )
                }
                viewHolder.vpLoopSuggestions.visibility = View.GONE
                viewHolder.btnGoToForYou.visibility = View.VISIBLE
            }
            viewHolder.llLoader.tag = "ll_loader$position"
            viewHolder.llLoader.visibility = View.GONE
            viewHolder.btnGoToForYou.setOnClickListener { view: View -> onGoToFeedClick(view) }
            viewHolder.vpLoopSuggestions.adapter = if (activity != null) SliderLoopSuggestionRecyclerAdapter(activity, endOfFeedLoops ?: ArrayList(), 4, object : ButtonClickListener {
                override fun onRequestToJoin(position: Int) {
                    // Auto-advances the pager 500 ms after a join request unless the tapped page
                    // is the last; with 4 loops, position 3 counts as last.
                    val isLastLoop = position >= (endOfFeedLoops?.size ?: 0) - 1
                    if (!isLastLoop) {
                        Handler(Looper.getMainLooper()).postDelayed({ viewHolder.vpLoopSuggestions.setCurrentItem(position + 1, true) }, 500)
                    }
                }

                override fun onSubscribe(position: Int, isSubscribed: Boolean) {
                    // The counter moves in both directions, but only a subscribe advances the
                    // pager.
                    if (isSubscribed) {
                        eofSubscribedLoopCount++
                    } else {
                        eofSubscribedLoopCount--
                    }
                    endOfFeedListener?.onLoopSubscribeClick(isSubscribed)
                    if (isSubscribed) {
                        val isLastLoop = position >= (endOfFeedLoops?.size ?: 0) - 1
                        if (!isLastLoop) {
                            Handler(Looper.getMainLooper()).postDelayed({ viewHolder.vpLoopSuggestions.setCurrentItem(position + 1, true) }, 500)
                        }
                    }
                }

                override fun onRequestAPIComplete(isSuccess: Boolean) {
                }

                override fun onSubscribeAPIComplete(isSuccess: Boolean) {
                    endOfFeedListener?.onApiComplete(isSuccess)
                }
            }) else null
            viewHolder.vpLoopSuggestions.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    endOfFeedListener?.onItemScroll()
                    if (!endOfLoops) {
                        // More loops are requested when the selected page is within the last
                        // three: with 10 loops, selecting page 7 or later triggers it, provided
                        // the list is not finished and no request is already in progress.
                        val shouldLoadMore = position >= (endOfFeedLoops?.size ?: 0) - 3
                        if (shouldLoadMore && menuViewModel?.apiStatus != FeedViewModel.APIStatus.IN_PROGRESS) {
                            if (activity != null) {
                                ContentSuggestionsViewModel.suggestLoops(activity, loopsPage, menuViewModel ?: MenuViewModel(), FeedRTAdapterOnBindViewHolderOnPageSelectedClosure7x1(this@FeedRTAdapter, viewHolder))
                            }
                        }
                    }
                }
            })
            viewHolder.vpLoopSuggestions.orientation = ViewPager2.ORIENTATION_HORIZONTAL
            viewHolder.vpLoopSuggestions.clipToPadding = false
            viewHolder.vpLoopSuggestions.clipChildren = false
            viewHolder.vpLoopSuggestions.offscreenPageLimit = 1
            viewHolder.vpLoopSuggestions.setPageTransformer { page, position -> transformLoopPage(viewHolder, page, position) }
        } else if (holder is ViewHolder) {
            val viewHolder = holder
            val binding = viewHolder.binding
            // The model stored here is what onViewAttachedToWindow reads back to build the player,
            // so this assignment must happen before attach.
            binding.flMain.tag = exploreViewModel
            binding.videoView.tag = "video$position"
            binding.ivThumbnail.tag = "image$position"

            if (exploreViewModel.type == ExploreVideoType.LOOP || exploreViewModel.type == ExploreVideoType.CLICKABLE_POST) {
                binding.ivRTShare.tag = "share_video$position"
                binding.ivRTLink.tag = "link$position"
                binding.ivRTRepost.tag = "ll_repost$position"
                binding.ivRTMoreOptions.tag = "more_options_layout$position"
                binding.llRTBottomLayout.tag = "ll_bottom$position"
                binding.llWhoCanSeeRT.tag = "who_can_see_ll$position"
                binding.tvRTDesc.tag = "tv_desc$position"
                binding.tvRTDescSingle.tag = "tv_desc_single$position"
                binding.rlRTDesc.tag = "rl_desc$position"
                binding.llRTSpark.tag = "ll_parent_spark$position"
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

                viewHolder.ivPreviewImage.tag = "iv_preview_image$position"
                viewHolder.tvProgressDuration.tag = "tv_preview_duration$position"
                binding.tvComments.tag = "tv_comment_count$position"

                binding.llRTAnimLayout.tag = "ll_rt_bottom$position"
            }
            binding.rlOverlay.tag = "overlay$position"
            binding.ivMuteIcon.tag = "iv_mute$position"

            // The mute badge appears only on LOOP rows (not CLICKABLE_POST), when taps toggle mute
            // and the feed is muted.
            binding.ivMuteIcon.visibility = if (exploreViewModel.type == ExploreVideoType.LOOP && SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {
                if (muted) View.VISIBLE else View.GONE
            } else {
                View.GONE
            }

            if (exploreViewModel.type == ExploreVideoType.LOOP || exploreViewModel.type == ExploreVideoType.CLICKABLE_POST) {
                binding.llComments.visibility = View.VISIBLE
                binding.llRTBottomLayout.visibility = View.VISIBLE
                val model = exploreViewModel.obj as LoopsModel
                // Repost needs all four: an activity, permission for locked actions, repost
                // enabled in SDK settings, and a repost source on the model.
                if (activity != null && SDKSettings.canPerformLockedAction(activity) && SDKSettings.isRepostEnable()) {
                    binding.ivRTRepost.visibility = if (model.isRepostSourceAvailable) View.VISIBLE else View.GONE
                } else {
                    binding.ivRTRepost.visibility = View.GONE
                }

                StringFormatHelper.setFormattedText(arrayOf<Any?>(exploreViewModel.nickName), 1, "@%s", "format(...)", binding.tvRTUserName)

                if (model.brandObjForOwner != null) {
                    binding.llProfileBadge.visibility = View.VISIBLE
                    binding.llProfileBadge.setBrandBadge(model.brandObjForOwner)
                } else {
                    binding.llProfileBadge.visibility = View.GONE
                }
                if (model.community != null) {
                    val communityName = model.community!!.name
                    val communityDPS = model.community!!.dp
                    binding.includeCommLoop.tvCommunityName.text = communityName
                    // The community avatar uses its image when one is set; otherwise it is drawn
                    // from the name's initials with the community's colour codes.
                    if (!TextUtils.isEmpty(communityDPS)) {
                        binding.includeCommLoop.llCommunityDp.setDpWithImage(activity, false, communityDPS, "", false)
                    } else {
                        binding.includeCommLoop.llCommunityDp.setDpWithInitials(activity, communityName, model.community!!.colorCode, model.community!!.textColorCode)
                    }
                }

                if (model.group != null) {
                    if (!TextUtils.isEmpty(model.group!!.name)) binding.includeCommLoop.tvLoopName.text = model.group!!.name
                }

                // Scrub previews are enabled only when the row has a sprite image path.
                if (!TextUtils.isEmpty(exploreViewModel.spriteImagePath)) {
                    viewHolder.previewTimeBar?.setPreviewEnabled(true)
                } else {
                    viewHolder.previewTimeBar?.setPreviewEnabled(false)
                }
                // All of the following reads come from the last message. If anything throws, such
                // as a non-numeric sparkCount in toLong, the rest of this block is skipped and the
                // exception is logged.
                try {
                    val lastMessage = model.messages?.let {
                        if (it.isNotEmpty()) it[it.size - 1] else null
                    }
                    lastMessage?.let {
                        it.owner?.let { owner ->
                            binding.llUserDp.setDpWithImage(activity, owner.isAvatar, if (!TextUtils.isEmpty(owner.profileImageS)) owner.profileImageS else owner.profileImage, "", false)
                        }

                        // The captions button needs both the SDK setting and a transcribed
                        // message.
                        if (SDKSettings.isShareTranscriptionEnable()) {
                            binding.ivCC.visibility = if (it.isTranscribed) View.VISIBLE else View.GONE
                        } else {
                            binding.ivCC.visibility = View.GONE
                        }

                        if (!TextUtils.isEmpty(it.sparkCount)) {
                            binding.tvRTSparks.text = Utility.formatNumber(it.sparkCount?.toLong() ?: 0L)
                        } else {
                            binding.tvRTSparks.text = "0"
                        }
                        if (it.isSparked) binding.sparkViewRT.setSpark() else binding.sparkViewRT.setUnSpark()
                    }
                } catch (e: Exception) {
                    Utility.showLogException(e)
                }

                if (!TextUtils.isEmpty(exploreViewModel.repostOwnerName)) {
                    binding.cardReposted.visibility = View.VISIBLE
                    binding.tvOgOwnerName.text = "@${exploreViewModel.repostOwnerName}"
                    if (model.brandObjForRepostOwner != null) {
                        binding.llRepostProfileBadge.visibility = View.VISIBLE
                        binding.llRepostProfileBadge.setBrandBadge(model.brandObjForRepostOwner)
                    } else {
                        binding.llRepostProfileBadge.visibility = View.GONE
                    }
                } else {
                    binding.cardReposted.visibility = View.GONE
                    binding.llRepostProfileBadge.visibility = View.GONE
                }

                if (!TextUtils.isEmpty(model.recordedByText)) {
                    binding.tvRTRecordedByText.visibility = View.VISIBLE
                    binding.tvRTRecordedByText.text = model.recordedByText
                }else{
                    binding.tvRTRecordedByText.visibility = View.GONE
                }

                // Empty or "0" counts, matched ignoring case, both show "0"; any other string is
                // shown as given.
                if (!TextUtils.isEmpty(model.commentsCount) && !model.commentsCount.equals("0", true)) {
                    binding.tvComments.text = model.commentsCount
                } else {
                    binding.tvComments.text = "0"
                }

                showLoopGroupInfo(viewHolder, model)
            }
            binding.videoView.requestFocus()
        }
    }

    /**
     * Creates a view holder for the given view type
     *
     * @param parent The parent view group
     * @param viewType The view type
     *
     * @return The created view holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each branch inflates without attaching to the parent, as RecyclerView requires, and the
        // codes match getItemViewType.
        val inflater = parent.let { LayoutInflater.from(it.context) }
        return when (viewType) {
            2 -> {
                val binding = parent.let { EndOfFeedItemBinding.inflate(inflater, it, false) }
                EndOfFeedLoopsViewHolder(binding)
            }

            3 -> {
                val binding = parent.let { EndOfForYouFeedBinding.inflate(inflater, it, false) }
                EndOfFeedCommunitiesViewHolder(binding)
            }

            4 -> {
                val binding = parent.let { LayoutNoInternetScreenBinding.inflate(inflater, it, false) }
                NoInternetViewHolder(binding)
            }

            else -> {
                val binding = parent.let { DiscoverVideoItemBinding.inflate(inflater, it, false) }
                ViewHolder(binding)
            }
        }
    }

    /**
     * Called when the view is attached to the window
     *
     * @param holder - The view holder for which the view is attached
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is ViewHolder) {
            Utility.showLog("PlayerAD", "OnViewAttach ${holder.binding.videoView.tag}")
            // Relies on onBindViewHolder having stored the model in flMain's tag; a holder
            // attached without that tag would fail this cast.
            val exploreModel = holder.binding.flMain.tag as ExploreViewModel<*>
            createPlayer(holder, exploreModel)
            super.onViewAttachedToWindow(holder)
        } else {
            super.onViewAttachedToWindow(holder)
        }
    }

    /**
     * Called when the view is detached from the window
     *
     * @param holder - The view holder for which the view is detached
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Players exist only while a row is attached, so scrolling a video off screen frees its
        // decoder and ads loader.
        if (holder is ViewHolder) {
            if (holder.player != null) {
                Utility.showLog("PlayerAD", "OnDetachAttach ${holder.binding.videoView.tag}")
                releasePlayer(holder)
            }
            super.onViewDetachedFromWindow(holder)
        } else {
            super.onViewDetachedFromWindow(holder)
        }
    }

    /**
     * Called when the view holder is recycled
     *
     * @param holder - The view holder for which the view is recycled
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Same teardown as releasePlayer, covering rows that are recycled while still holding a
        // player; player and adsLoader are nulled so the next attach builds new ones.
        if (holder is ViewHolder) {
            if (holder.player != null) {
                Utility.showLog("Player", "OnViewRecycled ${holder.binding.videoView.tag}")
                holder.binding.videoView.alpha = 0f
                if (holder.playerListener != null) holder.player?.removeListener(holder.playerListener!!)
                holder.player?.stop()
                holder.player?.clearMediaItems()
                holder.adsLoader?.release()
                holder.player?.release()
                holder.player = null
                holder.adsLoader = null
            }
        }
        super.onViewRecycled(holder)
    }

    /**
     * Removes the post at the specified position from the list
     *
     * @param position The position of the post in the list
     */
    fun removeAt(position: Int) {
        // The range update after the removal rebinds the rows that moved up, so their
        // position-suffixed view tags match their new positions.
        items.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, items.size)
    }

    /**
     * Sets the feed listener for this adapter
     *
     * @param feedAdapterListener: the feed listener to set
     */
    fun setInterfaceListener(feedAdapterListener: FeedAdapterListener?) {
        feedListener = feedAdapterListener
    }

    fun setInterfaceListener(listener: FeedInteractionListener) {
        interactionListener = listener
    }

    /** Taps on clickable carousel videos, reported to the embed feed. */
    interface FeedInteractionListener {
        fun requestStartPlayback(view: View, position: Int)
        fun onTapOutsideBoundingBox()
        fun isClickableCarouselVideoValidForConsideration(position: Int)
    }

    /** The video of a loop item: its last message. */
    fun getMessageModel(model: ExploreViewModel<*>): MessageModel? = (model.obj as? LoopsModel)?.messages?.lastOrNull()

    /**
     * Appends a new horizontal communities row on every call, so calling twice adds two end rows;
     * all rows are rebound.
     */
    fun setEndOfFeedCommunitiesData(suggestedCommunities: ArrayList<CommunityModel>?, listener: EndOfFeedSuggestionPagerEventListener?) {
        this.suggestedCommunities = suggestedCommunities
        this.endOfFeedListener = listener
        val model = ExploreViewModel<Any>()
        model.type = ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL
        items.add(model)
        notifyDataSetChanged()
    }

    /**
     * Marks the end type as 4, appends a loops row, and stores the list, which must be a non-null
     * ArrayList or the cast throws. The new list is stored before notifyDataSetChanged, so the
     * bind already sees it.
     */
    fun setEndOfFeedLoopsData(suggestedLoops: List<LoopsModel>?, endOfLoops: Boolean, endOfFeedSuggestionPagerEventListener: EndOfFeedSuggestionPagerEventListener?) {
        this.endOfLoops = endOfLoops
        this.endOfFeedListener = endOfFeedSuggestionPagerEventListener
        endOfFeedType = 4
        val model = ExploreViewModel<Any>()
        model.type = ExploreVideoType.END_OF_FEED_LOOPS
        items.add(model)
        this.endOfFeedLoops = suggestedLoops as ArrayList<LoopsModel>
        notifyDataSetChanged()
    }

    /**
     * Holder for a video row: it owns the per-row ExoPlayer, the IMA ads loader and their
     * listeners, all created in createPlayer and cleared in releasePlayer. As the scrub bar's
     * listener and preview loader, it pauses playback while scrubbing.
     */
    inner class ViewHolder(val binding: DiscoverVideoItemBinding) : RecyclerView.ViewHolder(binding.root), PreviewBar.OnScrubListener, PreviewLoader {
        private var isTouchHeld = false
        var player: ExoPlayer? = null
        var adsLoader: ImaAdsLoader? = null
        var playerListener: Player.Listener? = null
        var imaAdEventListener: AdEvent.AdEventListener? = null
        var previewTimeBar: PreviewTimeBar? = null
        val ivPreviewImage: ImageView
        val tvProgressDuration: TextView

        /**
         * Runs after layout through post, since the inner layout's RelativeLayout params are only
         * read and replaced once the view is laid out.
         */
        private fun adjustBottomLayoutMargin(binding: DiscoverVideoItemBinding) {
            val params = binding.llRTBottomInnerLayout.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = bottomMargin
            binding.llRTBottomInnerLayout.layoutParams = params
        }

        /**
         * The horizontal community-and-loop strip is shown and the loop card hidden; the strip's
         * two cards get separate click handlers.
         */
        init {
            binding.videoView.isClickable = false
            val hsvLoop = binding.includeCommLoop.root
            val cardLoop = binding.includeLoop.root
            hsvLoop.visibility = View.VISIBLE
            cardLoop.visibility = View.GONE
            val llCommunity = hsvLoop.findViewById<CustomMaterialCardView>(R.id.cvCommunity)
            val llLoop = hsvLoop.findViewById<CustomMaterialCardView>(R.id.cvLoop)

            // The scrub bar is found inside the video view's controller layout by the exo_progress
            // id, so that layout must contain a PreviewTimeBar with that id.
            previewTimeBar = binding.videoView.findViewById(R.id.exo_progress)
            previewTimeBar?.addOnScrubListener(this)
            previewTimeBar?.setPreviewLoader(this)
            previewTimeBar?.setPadding(0, 0, 0, 0)

            ivPreviewImage = binding.videoView.findViewById(R.id.ivPreviewImage)
            tvProgressDuration = binding.videoView.findViewById(R.id.tvProgressDuration)

            binding.llRTBottomInnerLayout.post { adjustBottomLayoutMargin(binding) }
            binding.llRTSpark.setOnClickListener { onSparkClick(it) }
            llCommunity.setOnClickListener { onCommunityClick(it) }
            llLoop.setOnClickListener { onLoopClick(it) }
            binding.ivRTRepost.setOnClickListener { onRepostClick(it) }
            binding.llWhoCanSeeRT.setOnClickListener { onUnlistedClick(it) }
            binding.ivRTShare.setOnClickListener { onShareClick(it) }
            binding.ivRTLink.setOnClickListener { onLinkClick(it) }
            binding.ivRTMoreOptions.setOnClickListener { onMoreOptionsClick(it) }
            binding.ivCC.setOnClickListener { onCloseCaptionClick(it) }
            binding.llUserDp.setOnClickListener { onMessageOwnerAvatarClick(it) }
            binding.tvRTUserName.setOnClickListener { onMessageOwnerNameClick(it) }
            binding.cardReposted.setOnClickListener { onRepostOwnerCardClick(it) }
            binding.tvOgOwnerName.setOnClickListener { onRepostOwnerNameClick(it) }
            binding.llComments.setOnClickListener { onCommentsClick(it) }
            binding.tvRTDesc.setOnTouchListener { v, event -> onDescriptionTouch(v, event) }
            binding.tvRTDescSingle.setOnTouchListener { v, event -> consumeTouch(v, event) }
            binding.tvRTDescSingle.setOnClickListener { onDescriptionClick(it) }
            binding.rlRTDesc.setOnClickListener { onSingleDescriptionClick(it) }
            binding.rlOverlay.setOnClickListener { onOverlayClick(it) }
        }

        /**
         * Called when the message owner avatar is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onMessageOwnerAvatarClick(view: View?) {
            feedListener?.let {
                // Reads the row through absoluteAdapterPosition at click time, and reports the tap
                // only if the loop has a message owner; brand_status is added only when non-empty.
                val loopsModel = items[absoluteAdapterPosition].obj as LoopsModel
                loopsModel.messageOwner?.let {owner ->
                    val properties = Properties()
                    properties["event_target_screen"] = "profile"
                    properties["user_id"] = items[absoluteAdapterPosition].userId
                    val brandStatus = Utility.getBrandStatus(owner)
                    if(!TextUtils.isEmpty(brandStatus)){
                        properties["brand_status"] = brandStatus
                    }
                    sendSegmentLogs("User Profile Clicked", properties, absoluteAdapterPosition)
                    feedListener?.onProfileClick(absoluteAdapterPosition)
                }
            }
        }

        /**
         * Called when the message owner name is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onMessageOwnerNameClick(view: View?) {
            feedListener?.let {
                val loopsModel = items[absoluteAdapterPosition].obj as LoopsModel
                loopsModel.messageOwner?.let { owner ->
                    val properties = Properties()
                    properties["event_target_screen"] = "profile"
                    properties["user_id"] = items[absoluteAdapterPosition].userId
                    val brandStatus = Utility.getBrandStatus(owner)
                    if(!TextUtils.isEmpty(brandStatus)){
                        properties["brand_status"] = brandStatus
                    }
                    sendSegmentLogs("User Profile Clicked", properties, absoluteAdapterPosition)
                    feedListener?.onProfileClick(absoluteAdapterPosition)
                }
            }
        }

        /**
         * Called when the repost owner card is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onRepostOwnerCardClick(view: View?) {
            feedListener?.let {
                // Same as the owner handlers, but keyed on the repost owner and its id, and
                // reported through onRepostOwnerClicked.
                val loopsModel = items[absoluteAdapterPosition].obj as LoopsModel
                loopsModel.repostOwner?.let { repostOwner ->
                    val properties = Properties()
                    properties["event_target_screen"] = "profile"
                    properties["user_id"] = items[absoluteAdapterPosition].repostOwnerId
                    val brandStatus = Utility.getBrandStatus(repostOwner)
                    if(!TextUtils.isEmpty(brandStatus)){
                        properties["brand_status"] = brandStatus
                    }
                    sendSegmentLogs("User Profile Clicked", properties, absoluteAdapterPosition)
                    feedListener?.onRepostOwnerClicked(absoluteAdapterPosition)
                }
            }
        }

        /**
         * Called when the repost owner name is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onRepostOwnerNameClick(view: View?) {
            feedListener?.let {
                val loopsModel = items[absoluteAdapterPosition].obj as LoopsModel
                loopsModel.repostOwner?.let { repostOwner ->
                    val properties = Properties()
                    properties["event_target_screen"] = "profile"
                    properties["user_id"] = items[absoluteAdapterPosition].repostOwnerId
                    val brandStatus = Utility.getBrandStatus(repostOwner)
                    if(!TextUtils.isEmpty(brandStatus)){
                        properties["brand_status"] = brandStatus
                    }
                    sendSegmentLogs("User Profile Clicked", properties, absoluteAdapterPosition)
                    feedListener?.onRepostOwnerClicked(absoluteAdapterPosition)
                }
            }
        }

        /**
         * Called when the comments button is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onCommentsClick(view: View?) {
            feedListener?.let {
                // The event_record_screen given here is replaced inside sendSegmentLogs by
                // getEventRecordScreen's value.
                val properties = EventPropertiesBuilder.build(
                    "event_record_screen", "feed",
                    "event_target_screen", "comment"
                )
                sendSegmentLogs("RT Comment Clicked", properties, absoluteAdapterPosition)
                feedListener?.onCommentsClicked()
            }
        }

        /**
         * Called when the repost button is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onRepostClick(view: View?) {
            feedListener?.let {
                val properties = Properties()
                properties["event_target_screen"] = "repost"
                sendSegmentLogs("Repost Clicked", properties, absoluteAdapterPosition)
                feedListener?.onRepostClicked()
            }
        }

        /**
         * Called when the more options button is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onMoreOptionsClick(view: View?) {
            feedListener?.let {
                val properties = Properties()
                properties["event_target_screen"] = "none"
                sendSegmentLogs("More Options Clicked", properties, absoluteAdapterPosition)
                feedListener?.onMoreOptionsClicked()
            }
        }

        /**
         * Called when the spark button is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onSparkClick(view: View?) {
            feedListener?.let { feedListener?.onSparkClicked() }
        }

        /**
         * Called when the description is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onDescriptionClick(view: View?) {
            feedListener?.let { feedListener?.onDescriptionClicked() }
        }

        /**
         * Called when the single description is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onSingleDescriptionClick(view: View?) {
            feedListener?.let { feedListener?.onDescriptionClicked() }
        }

        /**
         * Called when the description is touched
         *
         * @param view - The view that was clicked
         * @param event - The event that occurred
         *
         * @return True if the event was handled, false otherwise
         */
        private fun onDescriptionTouch(view: View, event: MotionEvent): Boolean {
            // Stops parent views from intercepting the gesture, so the description text can take
            // taps and scrolls itself.
            view.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    isTouchHeld = true
                    mentionClicked = false
                }

                // A tap (down then up with no move) schedules the description click 300 ms later,
                // which gives a mention span time to set mentionClicked first.
                MotionEvent.ACTION_UP -> {
                    if (isTouchHeld) {
                        Handler(Looper.getMainLooper()).postDelayed({ onDescriptionDelayedClick() }, 300)
                    }
                }

                // Any movement cancels the pending tap, so scrolling the description never opens
                // it.
                MotionEvent.ACTION_MOVE -> isTouchHeld = false
            }
            // Returning false lets the TextView handle the event too, which is how mention spans
            // receive their clicks.
            return false
        }

        /**
         * Called when the description is delayed clicked
         */
        private fun onDescriptionDelayedClick() {
            // Skips the description callback when a mention was tapped during the same gesture.
            if (!mentionClicked && feedListener != null) feedListener?.onDescriptionClicked()
        }

        /**
         * Called when the touch is consumed
         *
         * @param view - The view that was clicked
         * @param event - The event that occurred
         *
         * @return True if the event was handled, false otherwise
         */
        private fun consumeTouch(view: View, event: MotionEvent): Boolean {
            // Only blocks parent interception; returning false leaves the click listener on the
            // single-line description free to fire.
            view.parent.requestDisallowInterceptTouchEvent(true)
            return false
        }

        /**
         * Called when the community is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onCommunityClick(view: View?) {
            feedListener?.let { feedListener?.onCommunityClicked() }
        }

        /**
         * Called when the loop is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onLoopClick(view: View?) {
            feedListener?.let { feedListener?.onLoopClicked() }
        }

        /**
         * Called when the unlisted is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onUnlistedClick(view: View?) {
            feedListener?.let { feedListener?.onUnlistedClicked() }
        }

        /**
         * Called when the share button is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onShareClick(view: View?) {
            feedListener?.let { feedListener?.onShareClick() }
        }

        /**
         * Called when the link button is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onLinkClick(view: View?) {
            feedListener?.let { feedListener?.onLinkClick() }
        }

        /**
         * Called when the close caption is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onCloseCaptionClick(view: View?) {
            feedListener?.let { feedListener?.onCloseCaptionClicked() }
        }

        /**
         * Called when the overlay is clicked
         *
         * @param view - The view that was clicked
         */
        private fun onOverlayClick(view: View?) {
            feedListener?.let { feedListener?.onOverlayClicked() }
        }

        override fun loadPreview(currentPosition: Long, max: Long) {
            // Forwards only the current position; max is not passed on.
            feedListener?.let { feedListener?.onLoadPreview(currentPosition) }
        }

        override fun onScrubMove(previewBar: PreviewBar, progress: Int, fromUser: Boolean) {
            Utility.showLog("Scrub", "$progress")
        }

        override fun onScrubStart(previewBar: PreviewBar) {
            // Scrubbing hides the overlay and pauses playback; onScrubStop shows the overlay again
            // but does not resume, leaving that to the listener.
            binding.llRTAnimLayout.visibility = View.GONE
            player?.playWhenReady = false
            feedListener?.let { feedListener?.onScrubStart() }
        }

        override fun onScrubStop(previewBar: PreviewBar) {
            binding.llRTAnimLayout.visibility = View.VISIBLE
            feedListener?.let { feedListener?.onScrubEnd() }
        }
    }

    inner class EndOfFeedLoopsViewHolder(binding: EndOfFeedItemBinding) : RecyclerView.ViewHolder(binding.root) {
        var vpLoopSuggestions: ViewPager2 = itemView.findViewById(R.id.vpLoopSuggestions)
        var tvFeedEndDesc: TextView = itemView.findViewById(R.id.tvFeedEndDesc)
        var btnGoToForYou: Button = itemView.findViewById(R.id.btnGoToForYou)
        var llLoader: LinearLayout = itemView.findViewById(R.id.llLoader)
        var ivAllCaughtUp: ImageView = itemView.findViewById(R.id.ivAllCaughtUp)
        var tvFeedEndMsg: TextView = itemView.findViewById(R.id.tvFeedEndMsg)
    }

    inner class NoInternetViewHolder(val binding: LayoutNoInternetScreenBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.btntryAgain.setOnClickListener { onTryAgainClick(it) }
        }

        private fun onTryAgainClick(view: View?) {
            // Retry is ignored while the spinner is showing, so repeated taps during a retry send
            // only one tryAgain.
            if (binding.loaderTryAgain.visibility == View.GONE && feedListener != null) feedListener?.tryAgain()
        }
    }

    inner class EndOfFeedCommunitiesViewHolder(binding: EndOfForYouFeedBinding) : RecyclerView.ViewHolder(binding.root) {
        var vpHorizontalCommunitySuggestions: ViewPager2 = itemView.findViewById(R.id.vpHorizontalCommunitySuggestions)
        var rvVerticalCommunitySuggestions: RecyclerView = itemView.findViewById(R.id.rvVerticalCommunitySuggestions)
        var tvFeedEndDesc: TextView = itemView.findViewById(com.lanmedor.sdk.R.id.tvFeedEndDesc)
        var btnCreateCommunity: CustomMaterialButton = itemView.findViewById(R.id.btnCreateCommunity)
        var btnWatchAgain: CustomMaterialButton = itemView.findViewById(R.id.btnWatchAgain)
        var llLoader: LinearLayout = itemView.findViewById(R.id.llLoader)
        var ivAllCaughtUp: ImageView = itemView.findViewById(R.id.ivAllCaughtUp)
        var tvFeedEndMsg: TextView = itemView.findViewById(R.id.tvFeedEndMsg)
        var btnCustomise: CustomMaterialButton = itemView.findViewById(R.id.btnCustomise)
        var llHorizontal: LinearLayout = itemView.findViewById(R.id.llHorizontal)
        var llVertical: LinearLayout = itemView.findViewById(R.id.llVertical)
        var llEndOfFeedContent: LinearLayout = itemView.findViewById(R.id.llEndOfFeedContent)
        var llPagerContainer: LinearLayout = itemView.findViewById(R.id.llPagerContainer)

        init {
            btnCreateCommunity.setOnClickListener { onCreateCommunityClick(it) }
            btnCustomise.setOnClickListener { onCustomiseClick(it) }
            btnWatchAgain.setOnClickListener { onWatchAgainClick(it) }
        }

        private fun onCreateCommunityClick(view: View?) {
            endOfFeedListener?.onCreateCommunityClicked()
        }

        private fun onCustomiseClick(view: View?) {
            endOfFeedListener?.onCustomiseInterestsClicked()
        }

        private fun onWatchAgainClick(view: View?) {
            endOfFeedListener?.onWatchAgainClicked()
        }
    }

    /**
     * on GoToBtnForYou click
     */
    private fun onGoToFeedClick(view: View) {
        endOfFeedListener?.onGoToFeedClicked()
    }

    /**
     * Sets the loop group info
     *
     * @param holder the view holder
     * @param loopsModel the loop model
     */
    fun showLoopGroupInfo(holder: ViewHolder?, loopsModel: LoopsModel) {
        // Both the description text and its data must be non-empty to show the description;
        // otherwise both text views are cleared so a recycled row shows no stale text.
        val dataObj = loopsModel.descriptionDataForMessage
        val text = loopsModel.descriptionTextForMessage

        if (holder != null) {
            val binding = holder.binding
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(dataObj)) {
                binding.rlRTDesc.visibility = View.VISIBLE
                if (activity != null) {
                    // The multi-line and single-line views get the same content; a mention tap in
                    // either marks mentionClicked and reports the mention.
                    binding.tvRTDesc.setDescriptionText(activity, dataObj ?: "", text ?: "") { model ->
                        mentionClicked = true
                        feedListener?.onMentionsClicked(model)
                    }
                }
                if (activity != null) {
                    binding.tvRTDescSingle.setDescriptionText(activity, dataObj ?: "", text ?: "") { model ->
                        mentionClicked = true
                        feedListener?.onMentionsClicked(model)
                    }
                }
            } else {
                binding.rlRTDesc.visibility = View.GONE
                binding.tvRTDesc.text = ""
                binding.tvRTDescSingle.text = ""
            }
            binding.ivRTMoreOptions.visibility = View.VISIBLE
            binding.llWhoCanSeeRT.visibility = View.GONE
            binding.rlRTDesc.invalidate()
        }
    }

    /**
     * Outside the feed fragment this is always "feed"; inside it, a type of "hashtags" in any case
     * gives "explore", another type is returned as is, and null gives an empty string.
     */
    fun getEventRecordScreen(): String {
        return if (isFeedFragment) {
            if ("hashtags".equals(type, ignoreCase = true)) {
                "explore"
            } else type ?: ""
        } else "feed"
    }

    /**
     * Besides returning the last message of a loop row, it resets that message's viewCountUpdated
     * to false as a side effect; other row types, empty lists and errors give null.
     */
    private fun getLastMessage(model: ExploreViewModel<*>?): MessageModel? {
        try {
            if (model != null && (model.type == ExploreVideoType.LOOP || model.type == ExploreVideoType.CLICKABLE_POST)) {
                val loopsModel = model.obj as LoopsModel
                val messageModels = loopsModel.messages
                if (messageModels != null) {
                    if (messageModels.isNotEmpty()) {
                        messageModels[messageModels.size - 1].viewCountUpdated = false
                        return messageModels[messageModels.size - 1]
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Loads the thumbnail and then builds the row's player if it has none. It sets the media item
     * (with ads when adURL is set), prepares the player paused at 50 ms, adds the listener and
     * hooks up the view and ads loader.
     */
    internal fun createPlayer(holder: ViewHolder, model: ExploreViewModel<*>) {
        val binding = holder.binding
        try {
            // Glide is bound to the fragment's lifecycle, so the load is dropped when the fragment
            // goes away.
            Glide.with(fragment).asDrawable().load(model.feedThumbnail).into(binding.ivThumbnail)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The size is captured after the first layout; until then, players are built with 0×0
        // passed to fetchMacros.
        if (videoWidth == 0) {
            binding.videoView.post { storeVideoSize(binding) }
        }

        if (holder.player == null) {
            val lastMessage = getLastMessage(model)
            try {
                // The ad listener captures the last message at creation time, so ad ids and link
                // outs are written onto that message.
                holder.imaAdEventListener = AdEvent.AdEventListener { adEvent -> onAdEvent(binding, lastMessage, holder, model, adEvent) }
                if (activity != null) {
                    holder.adsLoader = holder.imaAdEventListener?.let {
                        ImaAdsLoader.Builder(activity)
                            .setAdEventListener(it).build()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (activity != null) {
                val dataSourceFactory = DefaultDataSource.Factory(activity)
                // Local ad insertion asks provideAdsLoader for a loader for each item that has an
                // ads configuration, and uses the video view for the ad overlay.
                val mediaSourceFactory: DefaultMediaSourceFactory =
                    DefaultMediaSourceFactory(dataSourceFactory).setLocalAdInsertionComponents(
                        { adsConfiguration -> provideAdsLoader(holder, adsConfiguration) }, binding.videoView
                    )

                holder.player = ExoPlayer.Builder(activity).setMediaSourceFactory(mediaSourceFactory).build()
            }
        }

        val videoUri: Uri? = if (activity != null) Utility.fetchMacros(activity, model.feedURL, videoWidth, videoHeight) else null
        var mediaItem: MediaItem
        if (!TextUtils.isEmpty(model.adURL)) {
            val adUri = if (activity != null) Utility.fetchMacros(activity, model.adURL, videoWidth, videoHeight) else null
            // A null ad URI after macro substitution leaves the ads configuration null, so the
            // item plays without ads.
            val adsConfiguration =
                if (adUri != null) MediaItem.AdsConfiguration.Builder(adUri).build() else null
            mediaItem = MediaItem.Builder().setUri(videoUri).setAdsConfiguration(adsConfiguration).build()
            holder.player?.setMediaItem(mediaItem)
        } else {
            mediaItem = MediaItem.Builder().setUri(videoUri).build()
            holder.player?.setMediaItem(mediaItem)
        }

        holder.player?.prepare()
        // Seeks to 50 ms before playback.
        holder.player?.seekTo(50)
        GenuinAudioManager.manageAudioFocus(true)

        holder.playerListener = FeedRTAdapterCreatePlayerClosure1x4(holder, this, model)
        holder.playerListener?.let {
            holder.player?.addListener(it)
        }

        // Created paused; playback starts only when another component sets playWhenReady.
        holder.player?.playWhenReady = false
        holder.binding.videoView.player = holder.player
        holder.adsLoader?.setPlayer(holder.player)
    }

    private fun storeVideoSize(binding: DiscoverVideoItemBinding) {
        videoWidth = binding.videoView.width
        videoHeight = binding.videoView.height
    }

    /**
     * OnAdEvent calls for show/hide views during ad started, resume and load
     */
    private fun onAdEvent(binding: DiscoverVideoItemBinding, lastMessage: MessageModel?, holder: ViewHolder, model: ExploreViewModel<*>, adEvent: AdEvent) {
        // Ad progress events are too frequent to log, so every other type is logged.
        val adEventType = adEvent.type
        if (adEventType != AdEventType.AD_PROGRESS) Utility.showLog("ADEvent", adEventType.toString())

        if (adEventType == AdEventType.STARTED) {
            binding.llRTAnimLayout.visibility = View.GONE
            binding.ivThumbnail.visibility = View.GONE
            binding.rlAdLinkOuts.visibility = View.VISIBLE
            binding.cardAdLinkOutPreview.alpha = 0f
            binding.videoView.resizeMode = RESIZE_MODE_FIT
            binding.ivMuteIcon.visibility = View.GONE

            if (lastMessage != null) {
                if (lastMessage.adConfigModel != null) {
                    lastMessage.adConfigModel?.setAdId(adEvent.ad.adId)
                }
            }

            // Pulls the click-through URL out of the ad's toString: "clickThroughUrl=ABC," matches
            // as a whole, and the substring after '=' without the trailing comma gives "ABC". No
            // match happens when no comma follows the value.
            val pattern = Pattern.compile("clickThroughUrl=([^,]+),")
            val matcher = pattern.matcher(adEvent.ad.toString())
            var clickThroughUrl = ""
            if (matcher.find()) {
                clickThroughUrl = matcher.group()
            }
            if (!TextUtils.isEmpty(clickThroughUrl)) {
                clickThroughUrl = clickThroughUrl.substring(clickThroughUrl.indexOf("=") + 1, clickThroughUrl.length - 1)
                // Wraps the URL as a single "learn more" link and stores it on the message's ad
                // config only when one exists.
                val linkOutModel = LinkOutModel()
                val links = ArrayList<LinksModel>()
                val linksModel = LinksModel()
                linksModel.title = activity?.resources?.getString(R.string.learn_more)
                linksModel.link = clickThroughUrl
                links.add(linksModel)
                linkOutModel.links = links
                if (lastMessage?.adConfigModel != null) lastMessage.adConfigModel?.adLinkOut = linkOutModel
            }

            feedListener?.onAdStarted(lastMessage, holder.absoluteAdapterPosition)
            if(lastMessage != null) Utility.logAdEvents("Ad Started", lastMessage, getEventRecordScreen())
        } else if (adEventType == AdEventType.COMPLETED) {
            // Completion restores the post layout: controller, overlay, thumbnail and zoom mode,
            // and the mute badge under the same rule as in onBindViewHolder.
            binding.videoView.showController()
            binding.llRTAnimLayout.visibility = View.VISIBLE
            binding.ivThumbnail.visibility = View.VISIBLE
            binding.rlAdLinkOuts.visibility = View.GONE
            binding.videoView.resizeMode = RESIZE_MODE_ZOOM
            binding.ivMuteIcon.visibility =
                if (model.type == ExploreVideoType.LOOP && SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) if (muted) View.VISIBLE else View.GONE else View.GONE

            feedListener?.onAdCompleted(holder.absoluteAdapterPosition)
            if(lastMessage != null) Utility.logAdEvents("Ad Completed", lastMessage, getEventRecordScreen())
        } else if (adEventType == AdEventType.RESUMED || adEventType == AdEventType.LOADED && binding.llRTAnimLayout.visibility == View.GONE) {
            binding.llRTAnimLayout.visibility = View.GONE
            binding.ivThumbnail.visibility = View.GONE
            binding.rlAdLinkOuts.visibility = View.VISIBLE
            binding.videoView.resizeMode = RESIZE_MODE_FIT
            binding.ivMuteIcon.visibility = View.GONE

            feedListener?.onAdResumed(holder.absoluteAdapterPosition)
        } else if (adEventType == AdEventType.PAUSED) {
            feedListener?.onAdPaused(holder.absoluteAdapterPosition)
            if(lastMessage != null) Utility.logAdEvents("Ad Paused", lastMessage, getEventRecordScreen())
        } else if (adEventType == AdEventType.TAPPED) {
            feedListener?.onAdClicked(holder.absoluteAdapterPosition)
        } else if (adEventType == AdEventType.CLICKED) {
            if(lastMessage != null) Utility.logAdEvents("Ad Cta Clicked", lastMessage, getEventRecordScreen())
        }
    }

    /**
     * Returns an ads loader for the given ads configuration
     *
     * @param holder the view holder
     * @param adsConfiguration the ads configuration
     *
     * @return the ads loader
     */
    private fun provideAdsLoader(holder: ViewHolder, adsConfiguration: MediaItem.AdsConfiguration): AdsLoader? {
        // Ignores the configuration and returns the holder's loader; a null loader means the item
        // gets no ads loader.
        return holder.adsLoader
    }

    /**
     * Releases the player resources
     *
     * @param holder the view holder
     */
    internal fun releasePlayer(holder: ViewHolder) {
        if (holder.player != null) {
            // Hides the video surface and removes the listener before stopping, so the teardown's
            // state changes are not reported.
            holder.binding.videoView.alpha = 0f
            if (holder.playerListener != null) holder.player?.removeListener(holder.playerListener!!)
            holder.player?.stop()
            holder.adsLoader?.release()
            holder.player?.clearMediaItems()
            holder.player?.release()
            // Nulling both fields lets the next attach build a fresh player and ads loader through
            // createPlayer.
            holder.player = null
            holder.adsLoader = null
        }
    }
}
