/*
 * Fills a peek-and-pop popup with one of two previews: a post preview (owner name, brand badge,
 * picture, summary and a looping video above a list of options) or a loop card preview with its
 * own options. For a post, the caller sets the message model, builds the options, then calls
 * initViews and finally playVideo, because initViews captures the model into the recycler adapter
 * and caches the views playVideo needs. For a loop, initLoopPeek inflates a loop row and attaches
 * the options, and clearLoopPeek removes both again. The shared options list, the message model
 * and the user id read at construction tie the paths together. The ExoPlayer and video card exist
 * only when the adapter is not in loop mode.
 */
package com.lanmedor.sdk.ui.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.lanmedor.TextFormatter
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.BrandProfileBadgeView
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.common.ExpandableTextView
import com.lanmedor.sdk.common.LocaleFormatter
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.TextureImageView
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.core.enums.CommunityMemberRole
import com.lanmedor.sdk.core.interfaces.LongPressRecyclerActionInterface
import com.lanmedor.sdk.core.interfaces.LoopLongPressRecyclerActionInterface
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.databinding.RawInboxLoopListBinding
import com.lanmedor.sdk.peekandpop.PeekAndPop
import com.bumptech.glide.Glide
import com.google.android.material.progressindicator.CircularProgressIndicator
import java.util.Locale

/**
 * isPeekLoop picks the mode at construction. When it is false, init builds an ExoPlayer and finds
 * the video card, so only then do playVideo and updateVideoLayout have a player and a card to work
 * on. When it is true, both stay null.
 */
internal class PeekViewAdapter(private val peekAndPop: PeekAndPop, val context: Activity, val isPeekLoop: Boolean = false){
    lateinit var recyclerView: RecyclerView
    lateinit var videoView: PlayerView
    private var videoCard:CardView? = null
    var player: ExoPlayer? = null
    /**
     * Labels shown in the peek list. setRecyclerOptionsDataForLoopPosts fills it for posts,
     * initLoopPeek appends to it for loops, and clearLoopPeek empties it. The same list object is
     * passed to each PeekViewRecyclerAdapter built here.
     */
    private val options: ArrayList<String> = ArrayList()
    private var messageModel: MessageModel? = null
    /**
     * Set only by setMessageModel. initViews and playVideo fill post-specific views only when it
     * is true.
     */
    private var hasMessageModel: Boolean = false
    /**
     * Read only inside initViews, where its current value is passed to the recycler adapter, so it
     * has to be assigned before initViews runs. The default is -1.
     */
    var videoPosition: Int = -1
    private var userId: String = ""
    lateinit var ivProgressBar: CircularProgressIndicator
    var replyCommentInterface: LongPressRecyclerActionInterface? = null
    var isMyProfile = false

    /**
     * Call this before initViews, which passes hasMessageModel and messageModel to the recycler
     * adapter at the moment it runs.
     */
    fun setMessageModel(messageModel: MessageModel) {
        this.messageModel = messageModel
        hasMessageModel = true
    }

    /**
     * Runs after the constructor properties are assigned, so isPeekLoop and context are already
     * usable here.
     */
    init {
        userId = SharedPrefUtils.getStringPreference(context, "genu_user")
        peekAndPop.setBlurBackground(true)
        if(!isPeekLoop) {
            player = ExoPlayer.Builder(context).build()
            videoCard = peekAndPop.getPeekView().findViewById(R.id.cvVideo)
        }
    }


    /**
     * Must run before playVideo, which reads the lateinit videoView and ivProgressBar assigned
     * here; reading them earlier throws UninitializedPropertyAccessException. The owner name,
     * badge, picture and summary are filled only when a message model was set.
     */
    fun initViews() {
        recyclerView = peekAndPop.getPeekView().findViewById(R.id.peek_recycler_view)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        recyclerView.setAdapter(
            PeekViewRecyclerAdapter(
                peekAndPop,
                options,
                context,
                hasMessageModel,
                messageModel,
                videoPosition,
                replyCommentInterface
            )
        )
        videoView = peekAndPop.getPeekView().findViewById(R.id.videoView)
        ivProgressBar = peekAndPop.getPeekView().findViewById(R.id.ivProgressBar)
        val textView: TextView = peekAndPop.getPeekView().findViewById(R.id.tvPublicUserName)
        val tvPublicDesc: ExpandableTextView = peekAndPop.getPeekView().findViewById( R.id.tvPublicDesc)
        val llProfileBadge: BrandProfileBadgeView = peekAndPop.getPeekView().findViewById( R.id.llProfileBadge)
        if (hasMessageModel) {
            // A null owner or id becomes the text "null" through toString. That differs from a
            // stored id, so such a message takes the @handle branch.
            if (userId != messageModel?.getOwner()?.getUserId().toString()) {
                // Passes the owner's user name with the "@%s" pattern and one argument.
                TextFormatter.setFormattedText(
                    arrayOf<Any?>(messageModel?.getOwner()?.getUserName()),
                    1, "@%s", "format(...)", textView
                )
            } else {
                textView.text = context.getString(R.string.you)
            }

            // The badge view is shown only for owners with a brand. The else branch hides it
            // explicitly so the view never keeps a state from its layout default.
            val brandModel = messageModel?.getOwner()?.getBrand()
            if (brandModel != null) {
                llProfileBadge.visibility = View.VISIBLE
                llProfileBadge.setBrandBadge(brandModel)
            }else{
                llProfileBadge.visibility = View.GONE
            }
            // Errors while setting the display picture are logged and swallowed, so a bad image
            // does not stop the summary below from being filled.
            try {
                peekAndPop.getPeekView().findViewById<DisplayPictureView>(R.id.llDp).setDpWithImage(context, messageModel?.getOwner()?.isAvatar?:false, messageModel?.getOwner()?.getProfileImage(), "",  false)
            } catch (ex: Exception) {
                Utility.showLogException(ex)
            }

            // TextUtils.isEmpty treats null and "" alike, so both a missing summary and an empty
            // one hide the description view.
            if (!TextUtils.isEmpty(messageModel?.getMessageSummary())) {
                tvPublicDesc.visibility = View.VISIBLE
                tvPublicDesc.setText(messageModel?.getMessageSummary())
            } else {
                tvPublicDesc.visibility = View.GONE
            }
        }
        // Posting defers the size calculation until the recycler has been laid out. Before that
        // its height reads 0, and the video would be sized as if the options list took no room.
        recyclerView.post {
            updateVideoLayout(this)
        }
    }


    // Fits the video card into the space above the options list while keeping a 9:16 ratio.
    private fun updateVideoLayout(peekViewAdapter: PeekViewAdapter) {
        val wh = Utility.getScreenWidthHeight(peekViewAdapter.context)
        val width = wh[0]
        val height = wh[1]
        // First candidate: the width is capped by the screen width minus 114dp, and the height
        // follows at 16:9 tall.
        val videoWidth16 =
            (width - Utility.dpToPx(114f, peekViewAdapter.context)).toFloat()
        val videoHeight16 = videoWidth16 * 16 / 9
        // Second candidate: the height is capped by the screen height minus 64dp and minus the
        // options list, and the width follows at 9:16.
        val videoHeight9 = (height - Utility.dpToPx(
            64f,
            peekViewAdapter.context
        ) - peekViewAdapter.recyclerView.height).toFloat()
        val videoWidth9 = videoHeight9 * 9 / 16
        val videoWidth: Int
        val videoHeight: Int
        // The smaller pair wins. Example: screen 1080x2340, with 114dp and 64dp giving 342px and
        // 192px, and a list height of 600. The first candidate is 738x1312. The second is 870.75
        // wide and 1548 high. Since 870.75 > 738, the card becomes 738x1312.
        if (videoWidth9 > videoWidth16) {
            videoWidth = videoWidth16.toInt()
            videoHeight = videoHeight16.toInt()
        } else {
            videoWidth = videoWidth9.toInt()
            videoHeight = videoHeight9.toInt()
        }
        // In loop mode videoCard is null, so both safe calls skip and no layout changes.
        var videoParam = peekViewAdapter.videoCard?.getLayoutParams()
        if (videoParam != null) {
            videoParam.height = videoHeight
            videoParam.width = videoWidth
        }
        peekViewAdapter.videoCard?.setLayoutParams(videoParam)
    }

    /**
     * The thumbnail sits under a fully transparent player view, and the progress indicator stays
     * visible until the listener below sees STATE_READY. This method relies on initViews having
     * assigned videoView and ivProgressBar.
     */
    fun playVideo() {
        val ivThumbnail: TextureImageView =
            peekAndPop.getPeekView().findViewById(R.id.ivThumbnail)
        if (hasMessageModel) {
            Glide.with(context).asDrawable().load(messageModel?.getVideoThumbnailURL())
                .error(R.drawable.ic_no_preivew).into(ivThumbnail)
        }
        videoView.setPlayer(player)
        videoView.setAlpha(0f)
        ivProgressBar.visibility = View.VISIBLE

        val mediaItem = MediaItem.fromUri(messageModel?.getVideoURL().toString())
        // prepare starts loading the item. With play-when-ready set to true, playback begins as
        // soon as the player reaches STATE_READY, without a separate play call.
        player?.addMediaItem(mediaItem)
        player?.prepare()

        player?.setPlayWhenReady(true)

        // The listener drives the overlay. Buffering, and the restart after the end, show the
        // spinner. Ready reveals the video and hides the spinner. All other states leave the views
        // as they are.
        player?.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    // Seeking to position 0 of item 0 and setting play-when-ready again makes the
                    // preview loop. The spinner stays visible until the next STATE_READY.
                    Player.STATE_ENDED -> {
                        player?.seekTo(0, 0)
                        player?.setPlayWhenReady(true)
                        ivProgressBar.visibility = View.VISIBLE
                    }

                    Player.STATE_BUFFERING -> {
                        ivProgressBar.visibility = View.VISIBLE
                    }

                    Player.STATE_READY -> {
                        videoView.setAlpha(1f)
                        ivProgressBar.visibility = View.GONE
                    }

                    else -> {}
                }
                super.onPlaybackStateChanged(playbackState)
            }
        })
        videoView.setPlayer(player)
    }


    /**
     * Each call inflates a new row into llLoop and appends to options. clearLoopPeek removes both,
     * so without it the rows and labels pile up across calls.
     */
    fun initLoopPeek(
        loop: LoopsModel,
        community: CommunityModel?,
        peekInterface: LoopLongPressRecyclerActionInterface
    ) {
        loopContainer = peekAndPop.getPeekView().findViewById(R.id.llLoop)
        val binding = RawInboxLoopListBinding.inflate(context.layoutInflater)
        loopContainer?.addView(binding.root)
        // Only a non-null community whose logged-in role equals the MODERATOR or LEADER value
        // counts as admin. A null community never gets a pin entry.
        val isAdmin = (community != null && community.loggedInUserRole == CommunityMemberRole.MODERATOR.value
                || community != null && community.loggedInUserRole == CommunityMemberRole.LEADER.value)
        // A non-null pinPosition counts as pinned. It picks the unpin label here and also decides
        // llPinned visibility below.
        val isPinned = loop.pinPosition != null
        if(isAdmin) {
            if (isPinned) {
                options.add(context.getString(R.string.unpin_from_community))
            } else {
                options.add(context.getString(R.string.pin_to_community))
            }
        }
        options.add(context.getString(R.string.share))
        // The options are complete before the adapter is built. The pin entry, for admins only,
        // always comes before share.
        loopRecyclerView = peekAndPop.getPeekView().findViewById(R.id.peek_recycler_view)
        // No message model, position 0 and no reply interface are passed. The trailing argument
        // hands over the loop callback instead.
        val peekViewRecyclerAdapter = PeekViewRecyclerAdapter(
         peekAndPop,
            options,
            context,
            false,
            null,
            0,
            null,
            peekInterface
        )

        loopRecyclerView?.setLayoutManager(LinearLayoutManager(context))
        loopRecyclerView?.setAdapter(peekViewRecyclerAdapter)
        binding.llPrivacySettings.visibility = View.GONE
        binding.llPostsViews.visibility = View.VISIBLE
        binding.rlPost?.tag = loop
        binding.llUploadOptions?.tag = loop
        binding.cardMain?.tag = loop
        binding.rlImagesContainer?.tag = loop

        binding.llPinned.visibility = if (loop.pinPosition == null) View.GONE else View.VISIBLE
        // Only messages whose videoUploadStatus equals 3 are kept. This filtered list drives the
        // time, the thumbnails and the choice between the empty and non-empty layouts. The !!
        // throws NullPointerException when getLatestMessages returns null.
        val updatedMessages = loop.getLatestMessages()!!.filter {
            it.videoUploadStatus == 3
        }

        // Source order for the time: the first filtered message's messageAt, then latestMessageAt,
        // then the current time. Each is in milliseconds and divided by 1000 before formatting, so
        // 90000 becomes 90 seconds.
        val convTime =
            if (updatedMessages.isNotEmpty()) {
                Utility.timeFormat(updatedMessages[0].messageAt!!.toLong() / 1000)
            } else if (!TextUtils.isEmpty(loop.latestMessageAt)) {
                Utility.timeFormat(
                    (loop.latestMessageAt?.toLong() ?: System.currentTimeMillis()) / 1000
                )
            } else {
                Utility.timeFormat(System.currentTimeMillis() / 1000)
            }

        binding.tvConvTime?.text = convTime
        // An empty or null unread count gives 0. Any other text is parsed with toLong, so
        // non-numeric text throws NumberFormatException.
        val unreadCount = if (!TextUtils.isEmpty(loop.unreadMessageCount)) loop.unreadMessageCount!!.toLong() else 0L

        // With no filtered messages, a viewable loop shows the time bar and an empty placeholder
        // chosen by isPostAllowed. A non-viewable loop shows the lock card and the
        // collaborators-only note. A chatId of "-101" shows only the time bar, the same as a loop
        // that has messages.
        if (updatedMessages.isEmpty()) {
            if (loop.chatId != "-101") {
                if(loop.isViewAllowed) {
                    setLoopVisibility(binding, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, loop.isPostAllowed)
                } else {
                    setLoopVisibility(binding, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, false)
                }
            } else {
                setLoopVisibility(binding, View.VISIBLE, View.GONE, View.GONE, View.GONE, false)
            }
            setUnReadMessageCountLayout(
                binding,
                updatedMessages = updatedMessages,
                loopUnReadCount = unreadCount,
                loopClickModel = loop
            )
        } else {
            setLoopVisibility(binding, View.VISIBLE, View.GONE, View.GONE, View.GONE, false)
            setUnReadMessageCountLayout(
                binding,
                updatedMessages = updatedMessages,
                loopUnReadCount = unreadCount,
                loopClickModel = loop
            )
        }

        // The post button needs all three: SDKSettings allowing locked actions, a chatId other
        // than "-101", and isPostAllowed true. Otherwise it is hidden.
        if (SDKSettings.canPerformLockedAction(context)) {
            if (loop.chatId != "-101" && loop.isPostAllowed == true) {
                binding.rlPost?.visibility = View.VISIBLE
            } else {
                binding.rlPost?.visibility = View.GONE
            }
        } else {
            binding.rlPost?.visibility = View.GONE
        }
        // A loop with unread posts gets the primary palette for card, stroke and lower background.
        // Every other loop gets a white card with tertiary stroke and background.
        if (unreadCount > 0) {
            binding.cardMain?.setCardBackgroundColor(BEColorType.parsedColor(BEColorType.PRIMARY_100.value))
            binding.cardMain?.setStrokeColor(BEColorType.parsedColor(BEColorType.PRIMARY_300.value))
            binding.rlLowerBg?.setBackgroundColor(BEColorType.parsedColor(BEColorType.PRIMARY_200.value))
        } else {
            binding.cardMain?.setCardBackgroundColor(context.resources.getColor(R.color.colorWhite, null))
            binding.cardMain?.setStrokeColor(BEColorType.parsedColor(BEColorType.TERTIARY_300.value))
            binding.rlLowerBg?.setBackgroundColor(BEColorType.parsedColor(BEColorType.TERTIARY_200.value))
        }
        // Without a group, the description and the owner row are hidden and the name is cleared,
        // so no group field is read.
        if (loop.group != null) {
            binding.tvLoopDesc?.visibility = View.VISIBLE
            loop.group?.let { groupsModel ->
                binding.tvLoopName?.text = groupsModel.name
                binding.tvLoopDesc?.text = groupsModel.description
                // The singular label is chosen by comparing the formatted text with "1", so only a
                // count that formats to exactly "1" gets it. A missing count shows "0" with the
                // plural label.
                if (!TextUtils.isEmpty(groupsModel.noOfVideos)) {
                    val postCountString = Utility.formatNumber(groupsModel.noOfVideos!!.toLong())
                    binding.tvNoOfPosts?.text = postCountString
                    if (postCountString == "1")
                        binding.tvPosts?.text = context.resources.getString(R.string.small_post)
                    else
                        binding.tvPosts?.text = context.resources.getString(R.string.small_posts)
                } else {
                    binding.tvNoOfPosts?.text = "0"
                    binding.tvPosts?.text = context.resources.getString(R.string.small_posts)
                }
                // Views follow the same rule as posts: the singular label only when the formatted
                // text is "1", and "0" with the plural label when the count is missing.
                if (!TextUtils.isEmpty(groupsModel.noOfViews)) {
                    val viewsString = Utility.formatNumber(groupsModel.noOfViews!!.toLong())
                    binding.tvNoOfViews?.text = viewsString
                    if (viewsString == "1")
                        binding.tvViews?.text = context.resources.getString(R.string.no_of_loop_view)
                    else
                        binding.tvViews?.text = context.resources.getString(R.string.no_of_loop_views)
                } else {
                    binding.tvNoOfViews?.text = "0"
                    binding.tvViews?.text = context.resources.getString(R.string.no_of_loop_views)
                }
            }
            // The first member fills the owner line and first picture, the second the co-host
            // picture, and the third the last picture. The text names at most two people.
            if (!loop.group?.members.isNullOrEmpty()) {
                binding.llOwnerCoHostDetails?.visibility = View.VISIBLE
                loop.group?.members?.let { memberList ->
                    if (memberList.size >= 1) {
                        val memberModel = memberList[0]
                        if ((memberModel.userId ?: "") == userId) {
                            binding.tvOwner?.text =
                                context.resources.getString(R.string.you)
                        } else {
                            binding.tvOwner?.text = String.format("@%s", memberModel.userName)
                        }

                        binding.ivMember1?.visibility = View.VISIBLE
                        binding.ivMember1?.setDpWithImage(context,memberModel.isAvatar,memberModel.profileImage, memberModel.profileImageS,false)
                        if (memberList.size >= 2) {
                            val coHostModel = memberList[1]
                            // With exactly two members the co-host is named. With three or more,
                            // the text is replaced below by a member count instead.
                            if(memberList.size == 2) {
                                if ((coHostModel.userId ?: "") == userId) {
                                    binding.tvOtherCoHosts?.text = String.format(
                                        " + %s",
                                        context.resources.getString(R.string.you)
                                    )
                                } else {
                                    binding.tvOtherCoHosts?.text = String.format(
                                        " + @%s",
                                        coHostModel.userName
                                    )
                                }
                            }
                            binding.ivMember2?.visibility = View.VISIBLE
                            binding.ivMember2?.setDpWithImage(context,coHostModel.isAvatar,coHostModel.profileImage, coHostModel.profileImageS,false)
                            if (memberList.size >= 3) {
                                val otherCoHost = memberList[2]
                                // The count excludes the owner. With noOfMembers "5", the values 4
                                // and the others string are formatted with " + %d %s". A missing
                                // count leaves the text empty.
                                if (!TextUtils.isEmpty(loop.group?.noOfMembers)) {
                                    binding.tvOtherCoHosts?.text = LocaleFormatter.format(
                                        arrayOf<Any>(
                                            loop.group?.noOfMembers!!.toLong() - 1,
                                            context.resources.getString(
                                                R.string.others
                                            )
                                        ), 2, Locale.ENGLISH, " + %d %s", "format(...)"
                                    )
                                } else {
                                    binding.tvOtherCoHosts?.text = ""
                                }
                                binding.ivMember3?.visibility = View.VISIBLE
                                binding.ivMember3?.setDpWithImage(context,otherCoHost.isAvatar,otherCoHost.profileImage, otherCoHost.profileImageS,false)
                            } else {
                                binding.ivMember3?.visibility = View.GONE
                            }
                        } else {
                            binding.ivMember2?.visibility = View.GONE
                            binding.tvOtherCoHosts?.text = ""
                            binding.ivMember3?.visibility = View.GONE
                        }
                    } else {
                        binding.ivMember1?.visibility = View.GONE
                        binding.tvOwner?.text = ""
                        binding.ivMember2?.visibility = View.GONE
                        binding.tvOtherCoHosts?.text = ""
                        binding.ivMember3?.visibility = View.GONE
                    }
                }
            } else {
                binding.llOwnerCoHostDetails?.visibility = View.GONE
            }
        } else {
            binding.llOwnerCoHostDetails?.visibility = View.GONE
            binding.tvLoopDesc?.visibility = View.GONE
            binding.tvLoopName?.text = ""
        }
    }

    /**
     * Chooses between a "created" line and the latest-post state. With no filtered messages it
     * names the creator. Otherwise it shows thumbnails, then either the unread total or the latest
     * poster with "posted".
     */
    private fun setUnReadMessageCountLayout(
        binding: RawInboxLoopListBinding,
        loopUnReadCount: Long,
        loopClickModel: LoopsModel,
        updatedMessages: List<MessageModel>
    ) {
        val count: List<MessageModel> = updatedMessages
        if (count.isEmpty()) {
            binding.rlUnReadContainer?.visibility = View.GONE
            binding.tvNewVideos?.visibility = View.GONE
            binding.tvUserName?.visibility = View.VISIBLE
            binding.tvPosted?.visibility = View.VISIBLE
            binding.ivLatestThumbnail?.visibility = View.INVISIBLE
            // The creator is the first member whose memberRole is the string "1". With no group,
            // no members or no match, the label falls back to the "you" text.
            if (loopClickModel.group != null && !loopClickModel.group?.members.isNullOrEmpty()) {
                val getModeratorFromCommunities =
                    loopClickModel.group?.members?.firstOrNull { it.memberRole == "1" }
                if (getModeratorFromCommunities != null) {
                    val ownerUserId = getModeratorFromCommunities.userId ?: ""
                    if (ownerUserId == userId) {
                        binding.tvUserName?.text =
                            context.resources.getString(R.string.you)
                    } else {
                        binding.tvUserName?.text = String.format(
                            "@%s",
                            getModeratorFromCommunities.userName
                        )
                    }
                } else {
                    binding.tvUserName?.text =
                        context.resources.getString(R.string.you)
                }
            } else {
                binding.tvUserName?.text =
                    context.resources.getString(R.string.you)
            }
            binding.tvPosted?.text =
                String.format(" %s", context.resources.getString(R.string.created))
        } else {
            // Two or more messages fill the stacked unread thumbnails from the first entries.
            // Example: five messages fill all three slots, while exactly two hide the third. A
            // single message uses ivLatestThumbnail instead.
            if (count.size > 1) {
                binding.rlUnReadContainer?.visibility = View.VISIBLE
                binding.ivLatestThumbnail?.visibility = View.GONE
                binding.ivUnRead1?.let {
                    Glide.with(context).asDrawable().load(count[0].thumbnailUrl)
                        .placeholder(R.color.tertiary200).error(R.drawable.ic_no_preivew)
                        .into(it)
                }
                binding.ivUnRead2?.let {
                    Glide.with(context).asDrawable().load(count[1].thumbnailUrl)
                        .placeholder(R.color.tertiary200).error(R.drawable.ic_no_preivew)
                        .into(it)
                }
                if (count.size == 2) {
                    binding.ivUnRead3?.visibility = View.GONE
                } else {
                    binding.ivUnRead3?.visibility = View.VISIBLE
                    binding.ivUnRead3?.let {
                        Glide.with(context).asDrawable().load(count[2].thumbnailUrl)
                            .placeholder(R.color.tertiary200).error(R.drawable.ic_no_preivew)
                            .into(it)
                    }
                }
            } else {
                binding.rlUnReadContainer?.visibility = View.GONE
                binding.ivLatestThumbnail?.visibility = View.VISIBLE
                binding.ivLatestThumbnail?.let {
                    Glide.with(context).asDrawable().load(count[0].thumbnailUrl)
                        .placeholder(R.color.tertiary200).error(R.drawable.ic_no_preivew)
                        .into(it)
                }
            }
            // A positive unread count replaces the name and "posted" line with the new-posts text.
            if (loopUnReadCount > 0) {
                binding.tvNewVideos?.visibility = View.VISIBLE
                binding.tvUserName?.visibility = View.GONE
                binding.tvPosted?.visibility = View.GONE
                // The singular label is used only for exactly 1. The number printed is the
                // original unreadMessageCount string, not the parsed Long.
                if (loopUnReadCount == 1L) {
                    binding.tvNewVideos?.text = String.format(
                        "%s %s", loopClickModel.unreadMessageCount, context.resources.getString(
                            R.string.new_post_small
                        )
                    )
                } else {
                    binding.tvNewVideos?.text = String.format(
                        "%s %s", loopClickModel.unreadMessageCount, context.resources.getString(
                            R.string.new_posts
                        )
                    )
                }
            } else {
                binding.tvNewVideos?.visibility = View.GONE
                binding.tvUserName?.visibility = View.VISIBLE
                binding.tvPosted?.visibility = View.VISIBLE
                // With a null owner, ownerUserId is "". The !! below is then reached only when the
                // stored user id is non-empty, and at that point it throws.
                val ownerUserId = count.get(0).owner?.userId ?: ""
                if (ownerUserId == userId) {
                    binding.tvUserName?.text = context.resources.getString(R.string.you)
                } else {
                    binding.tvUserName?.text =
                        String.format("@%s", count.get(0).owner!!.userName)
                }
                binding.tvPosted?.text =
                    String.format(" %s", context.resources.getString(R.string.posted))
            }
        }
    }

    // visibleCollaboratorsLoop decides whether the empty-loop placeholders are shown at all.
    private fun setLoopVisibility(
        binding: RawInboxLoopListBinding,
        timeBar: Int,
        cardLock: Int,
        tvVisibleToCollaboratorsOnly: Int,
        visibleCollaboratorsLoop: Int,
        isPostAllowed: Boolean,
    ) {
        // Each flag is compared only with View.VISIBLE. Any other value, INVISIBLE included, hides
        // the view with GONE.
        if (timeBar == View.VISIBLE) {
            binding.tbLoopUpdates?.visibility = View.VISIBLE
        } else {
            binding.tbLoopUpdates?.visibility = View.GONE
        }
        if (cardLock == View.VISIBLE) {
            binding.cardLock?.visibility = View.VISIBLE
        } else {
            binding.cardLock?.visibility = View.GONE
        }

        // isPostAllowed chooses between rlEmptyVideo and cardNoPost. When the placeholders are
        // off, it is ignored and both are hidden.
        if (visibleCollaboratorsLoop == View.VISIBLE) {
            if (isPostAllowed) {
                binding.rlEmptyVideo?.visibility = View.VISIBLE
                binding.cardNoPost?.visibility = View.GONE
            } else {
                binding.rlEmptyVideo?.visibility = View.GONE
                binding.cardNoPost?.visibility = View.VISIBLE
            }
        } else {
            binding.rlEmptyVideo?.visibility = View.GONE
            binding.cardNoPost?.visibility = View.GONE
        }

        if (tvVisibleToCollaboratorsOnly == View.VISIBLE) {
            binding.tvVisibleToCollaboratorsOnly?.visibility = View.VISIBLE
        } else {
            binding.tvVisibleToCollaboratorsOnly?.visibility = View.GONE
        }
    }

    /**
     * Rebuilds the post options from scratch in a fixed order: edit, pin or unpin, comment, share,
     * report. Example: a loop owner viewing their own unpinned, non-repost video gets edit, pin to
     * loop, comment and share. The repost check reads messageModel, so setMessageModel should come
     * first; with no model, repostModel reads as null and edit is added.
     */
    fun setRecyclerOptionsDataForLoopPosts(
        isLoopOwner: Boolean,
        isMyVideo: Boolean,
        isPinned: Boolean
    ) {
        options.clear()
        if (isMyVideo) {
            if (messageModel?.repostModel == null) options.add(context.getString(R.string.edit_post))
        }

        if (isLoopOwner) {
            if(isPinned) {
                options.add(context.getString(R.string.unpin_from_loop))
            } else {
                options.add(context.getString(R.string.pin_to_loop))
            }
        }
                options.add(context.getString(R.string.comment))
                options.add(context.getString(R.string.share))
                // Report is offered only when a user id is stored and the video belongs to someone
                // else.
                if (!TextUtils.isEmpty(userId) && !isMyVideo) {
                    options.add(context.getString(R.string.report))
                }

    }

    /**
     * Clearing the container, the labels and the adapter lets the next initLoopPeek start from an
     * empty row and list.
     */
    fun clearLoopPeek() {
        loopContainer?.removeAllViews()
        options.clear()
        loopRecyclerView?.adapter = null
    }

    /**
     * Assigned only by initLoopPeek. Before that it is null, so clearLoopPeek still empties
     * options but touches no views.
     */
    private var loopContainer: LinearLayout? = null
    private var loopRecyclerView: RecyclerView? = null
}
