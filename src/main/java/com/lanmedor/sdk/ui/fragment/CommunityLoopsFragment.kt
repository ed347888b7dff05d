/*
 * Builds one row per loop of a community in a plain LinearLayout. A long press on a row opens a
 * peek whose pin and share options act on that loop. The fragment listens on the default EventBus
 * from onCreate to onDestroy but holds views only between onCreateView and onDestroyView, so
 * showLoops stores the community first and draws rows only while the list exists. The long-pressed
 * loop stays in peekLoop for onPin and onShare.
 */
package com.lanmedor.sdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.LoopVideoPinUnpinManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.LoopLongPressRecyclerActionInterface
import com.lanmedor.sdk.data.eventbus.LoopPinUnpinEvent
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.peekandpop.PeekAndPop
import com.lanmedor.sdk.ui.adapter.PeekViewAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * "Posts" tab of CommunityDetailsFragment: the community's loops (its `chats`), pinned first, then
 * the latest (CommunityLoopsFragmentSortClosure). A long press on a loop opens its peek, whose
 * options come back here.
 */
class CommunityLoopsFragment : Fragment(), LoopLongPressRecyclerActionInterface {
    private var list: LinearLayout? = null
    private var noLoops: View? = null
    private var community: CommunityModel? = null
    private var peekLoop: LoopsModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate rather than with the view, so pin events still arrive while the
        // view is gone; the handler touches only the parent fragment, not views.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_community_loops, container, false)
        list = view.findViewById(R.id.llCommunityLoops)
        noLoops = view.findViewById(R.id.tvNoLoops)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (parentFragment as? CommunityDetailsFragment)?.communityModel?.let { showLoops(it) }
    }

    override fun onDestroyView() {
        // With the references dropped, showLoops returns early instead of filling a detached
        // layout.
        list = null
        noLoops = null
        super.onDestroyView()
    }

    fun showLoops(community: CommunityModel) {
        // Stored before the view check, so onPin, onShare and the event filter have the community
        // even when no rows can be drawn.
        this.community = community
        val list = list ?: return
        list.removeAllViews()
        // Missing chats count as no loops and show the empty view; sortedWith returns a new list,
        // so community.chats keeps its own order.
        val loops = (community.chats ?: ArrayList()).sortedWith(Comparator(CommunityLoopsFragmentSortClosure))
        noLoops?.visibility = if (loops.isEmpty()) View.VISIBLE else View.GONE
        for (loop in loops) {
            val row = layoutInflater.inflate(R.layout.row_community_loop, list, false)
            row.findViewById<TextView>(R.id.tvLoopName).text = loop.group?.name
            row.findViewById<TextView>(R.id.tvLoopDesc).text = loop.group?.description
            row.findViewById<View>(R.id.tvPinned).visibility = if (loop.pinPosition != null) View.VISIBLE else View.GONE
            // Returning true consumes the long press.
            row.setOnLongClickListener { openPeek(loop); true }
            list.addView(row)
        }
    }

    private fun openPeek(loop: LoopsModel) {
        val host = activity ?: return
        val peekAndPop = PeekAndPop(host, R.layout.loop_peek_view)
        PeekViewAdapter(peekAndPop, host, true).initLoopPeek(loop, community, this)
        // Kept after the peek closes, until the next long press replaces it.
        peekLoop = loop
        peekAndPop.show()
    }

    /** Pins or unpins the long-pressed loop to the community; its pinned loops count towards the limit. */
    override fun onPin(isPin: Boolean) {
        val loop = peekLoop ?: return
        // Without a community the pinned count passed is 0.
        LoopVideoPinUnpinManager.pinLoop(requireContext(), isPin, community?.pinnedGroupsCount ?: 0,
            loop.chatId ?: "", community?.communityId ?: "")
    }

    override fun onShare() {
        val loop = peekLoop ?: return
        Utility.shareLoopLink(activity, loop.shareUrl, loop.chatId, "community_details")
    }

    /** A loop of this community was pinned or unpinned: the community's details again, with its loops in their new order. */
    @Subscribe
    fun onLoopPinUnpin(event: LoopPinUnpinEvent) {
        // EventBus calls a subscriber on the posting thread by default, so the check and the
        // reload are moved to the UI thread.
        activity?.runOnUiThread {
            if (event.communityId == community?.communityId) (parentFragment as? CommunityDetailsFragment)?.callCommunityBasicDetails()
        }
    }
}
