package com.lanmedor.sdk.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.LoopVideoPinUnpinManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.core.interfaces.LongPressRecyclerActionInterface
import com.lanmedor.sdk.data.eventbus.LoopVideoPinUnpinEvent
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.peekandpop.PeekAndPop
import com.lanmedor.sdk.ui.activity.CameraNewActivity
import com.lanmedor.sdk.ui.activity.CommentsNewActivity
import com.lanmedor.sdk.ui.activity.EditLoopPostActivity
import com.lanmedor.sdk.ui.adapter.PeekViewAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * "Posts" tab of LoopDetailsFragment: the loop's latest posts, a lock note for those who may not
 * see them, the shimmer while loading, and the owner's "schedule posts" and pending welcome posts.
 * A long press on a post opens its peek, whose options come back here.
 */
class LoopPostsFragment : LoopTabFragment(), LongPressRecyclerActionInterface {
    private var isOwner = false
    private var isLocked = false
    private val pendingVideoPaths = ArrayList<String>()
    private var loop: LoopsModel? = null
    private var peekPost: MessageModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** The posts load with the page; the details page shows them once loaded. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isDataLoaded) setAdapter() else callApiForPosts(true)
    }

    override fun rowsOf(loop: LoopsModel): List<String> {
        this.loop = loop
        return loop.latestMessages?.map { it.descriptionText ?: "" } ?: emptyList()
    }

    override fun bindRow(row: View, index: Int) {
        val position = index - pendingVideoPaths.size
        val post = loop?.latestMessages?.getOrNull(position) ?: return
        row.setOnLongClickListener { openPeek(post, position); true }
    }

    /** The post's peek: its video and the options for this user (PeekViewAdapter). */
    private fun openPeek(post: MessageModel, position: Int) {
        val host = activity ?: return
        val peekAndPop = PeekAndPop(host, R.layout.peek_video_view)
        val adapter = PeekViewAdapter(peekAndPop, host)
        adapter.setMessageModel(post)
        adapter.videoPosition = position
        adapter.replyCommentInterface = this
        val isMyVideo = post.owner?.userId == SharedPrefUtils.getStringPreference(host, "genu_user")
        adapter.setRecyclerOptionsDataForLoopPosts(isOwner, isMyVideo, post.pinPosition != null)
        peekAndPop.show()   // shown first: the video is sized to the room the options leave
        adapter.initViews()
        adapter.playVideo()
        peekPost = post
        val details = parentFragment as? LoopDetailsFragment
        details?.isPeekViewOpen = true
        peekAndPop.getPeekView().addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                adapter.player?.release()
                details?.isPeekViewOpen = false
            }
        })
    }

    override fun onComment(videoPosition: Int) {
        val post = loop?.latestMessages?.getOrNull(videoPosition) ?: return
        val intent = Intent(activity ?: return, CommentsNewActivity::class.java)
        intent.putExtra("loop_model", loop)
        intent.putExtra("chat_id", loopChatId)
        intent.putExtra("video_id", post.messageId)
        intent.putExtra("message_model", post)
        intent.putExtra("loop_name", loop?.group?.name ?: "")
        intent.putExtra("isOwner", isOwner)
        startActivity(intent)
    }

    override fun onEditPost(videoPosition: Int) {
        val post = loop?.latestMessages?.getOrNull(videoPosition) ?: return
        val intent = Intent(activity ?: return, EditLoopPostActivity::class.java)
        intent.putExtra("loop", loop)
        intent.putExtra("community_model", loop?.community)
        intent.putExtra("message", post)
        intent.putExtra("record_screen", "loop_detail")
        startActivity(intent)
    }

    /** Pins or unpins the long-pressed post to the loop; its pinned posts among those listed count towards the limit. */
    override fun onLoopVideoPin(isPin: Boolean) {
        val post = peekPost ?: return
        val pinned = loop?.latestMessages?.count { it.pinPosition != null } ?: 0
        LoopVideoPinUnpinManager.pinVideo(requireContext(), isPin, post, loopChatId, pinned, false)
    }

    /** A post of this loop was pinned or unpinned: the posts again, with the pins the server keeps. */
    @Subscribe
    fun onLoopVideoPinUnpin(event: LoopVideoPinUnpinEvent) {
        activity?.runOnUiThread { if (event.chatId == loopChatId) callApiForPosts(false) }
    }

    /** Pending welcome posts first; nothing while the loop is locked. */
    override fun displayRows(): List<String> = if (isLocked) emptyList() else pendingVideoPaths + rows

    fun callApiForPosts(showProgress: Boolean) = loadLoopDetails(showProgress, false)

    fun postsShimmerView() = showShimmer(true)

    fun removePostsShimmer() = showShimmer(false)

    fun setIsCurrentUserLoopOwner(isOwner: Boolean) {
        this.isOwner = isOwner
    }

    /** Without access to the loop's community the posts stay hidden. */
    fun showLoopLock(canAccess: Boolean) {
        isLocked = !canAccess
        setAdapter()
    }

    fun removeLoopLock() {
        isLocked = false
    }

    /** Posts recorded while the welcome loop was being created: listed until the loop has them. */
    fun pendingWelcomeMessagesManagement(localVideoPath: String) {
        if (!pendingVideoPaths.contains(localVideoPath)) pendingVideoPaths.add(localVideoPath)
        if (isDataLoaded) setAdapter() else callApiForPosts(false)
    }

    /** The owner's "Schedule AI posts": the post flow of CameraNewActivity in its AI mode, for this loop. */
    fun scheduleClickManage() {
        if (!isOwner) return
        val intent = Intent(activity ?: return, CameraNewActivity::class.java)
        intent.putExtra("from", "loop")
        intent.putExtra("chat_id", loopChatId)
        intent.putExtra("goToAI", true)
        startActivity(intent)
    }

    companion object {
        fun newInstance(chatId: String): LoopPostsFragment =
            LoopPostsFragment().apply { arguments = Bundle().apply { putString("chatId", chatId) } }
    }
}
