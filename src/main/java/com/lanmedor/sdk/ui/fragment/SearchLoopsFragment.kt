/*
 * Shows loop search results in a list fed by setAdapter, or a no-result message built from the
 * parent search pager's query. Clicking a loop's thumbnail stack opens the feed at its newest
 * message, and clicking the loop opens its details, both with a slide-in transition. The binding
 * exists only between onCreateView and onDestroyView, so setAdapter and showNoResult must be
 * called while the view is alive.
 */
package com.lanmedor.sdk.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.StringFormatHelper
import com.lanmedor.sdk.core.interfaces.LoopsAdapterListener
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.databinding.FragmentSearchLoopsBinding
import com.lanmedor.sdk.ui.activity.FeedLoopActivity
import com.lanmedor.sdk.ui.activity.LoopDetailsActivity
import com.lanmedor.sdk.ui.adapter.ExploreLoopsAdapter

class SearchLoopsFragment : Fragment() {
    /**
     * Null once the view is destroyed; every use unwraps it with !!, which throws then.
     */
    var binding: FragmentSearchLoopsBinding? = null
    fun showNoResult(noResult: Boolean) {
        if (noResult) {
            binding!!.llNoResult.visibility = View.VISIBLE
            // The query comes from the parent fragment cast to SearchPagerFragment, so this
            // fragment must be hosted by one.
            StringFormatHelper.setFormattedText(
                arrayOf(
                    (parentFragment as SearchPagerFragment).query
                ),
                1,
                getString(R.string.no_search_result),
                "format(...)",
                binding!!.tvNoResult
            )
        } else
            binding!!.llNoResult.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = FragmentSearchLoopsBinding.inflate(inflater, container, false)
        binding = root
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    fun setAdapter(loopList: ArrayList<LoopsModel>) {
        // An empty list shows the message and returns, leaving any earlier adapter in place under
        // it.
        if (loopList.isEmpty()) {
            showNoResult(true)
            return
        }
        showNoResult(false)

        // Each call installs a fresh layout manager and adapter rather than updating the current
        // ones.
        binding!!.recyclerView.layoutManager = LinearLayoutManager(activity)
        val exploreLoopsAdapter = ExploreLoopsAdapter(requireActivity(), loopList, true, object :
            LoopsAdapterListener {
            override fun onThumbnailStackClicked(loop: LoopsModel) {
                // A loop with no latest messages has nothing to open in the feed, so the click is
                // ignored.
                if (loop.latestMessages == null || loop.latestMessages!!.size <= 0) return
                val intent = Intent(activity, FeedLoopActivity::class.java)
                intent.putExtra("chatId", loop.chatId)
                // The feed is opened at the message at index 0 of latestMessages.
                intent.putExtra("messageId", loop.latestMessages!![0].messageId)
                intent.putExtra("isFromSearch", true)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }

            override fun onLoopClicked(loop: LoopsModel) {
                val intent = Intent(activity, LoopDetailsActivity::class.java)
                intent.putExtra("chat_id", loop.chatId)
                intent.putExtra("is_welcome_loop", loop.isWelcomeLoop)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }

            override fun onCreateLoopClicked() {}
            override fun onPop() {}
            override fun onPeek() {}
        }, true)
        binding!!.recyclerView.adapter = exploreLoopsAdapter
    }
}
