package com.lanmedor.sdk.ui.fragment

import android.content.Intent
import android.os.Bundle
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.ui.activity.CameraNewActivity

/**
 * "Posts" tab of LoopDetailsFragment: the loop's latest posts, a lock note for those who may not
 * see them, the shimmer while loading, and the owner's "schedule posts" and pending welcome posts.
 */
class LoopPostsFragment : LoopTabFragment() {
    private var isOwner = false
    private var isLocked = false
    private val pendingVideoPaths = ArrayList<String>()

    override fun rowsOf(loop: LoopsModel): List<String> =
        loop.latestMessages?.map { it.descriptionText ?: "" } ?: emptyList()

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
