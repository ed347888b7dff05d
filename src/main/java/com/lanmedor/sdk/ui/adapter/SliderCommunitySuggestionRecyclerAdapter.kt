/*
 * Suggested communities at the end of the For-You feed: pages of a horizontal pager, or rows of a
 * vertical list when [isVertical]. Each card shows the community's picture, name and @handle and a
 * Join / Joined button for its role; a tap on the button goes to onRoleClicked (the listener updates
 * the role) and the card is redrawn; a tap on the card goes to onCommunityClicked.
 */
package com.lanmedor.sdk.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.enums.CommunityMemberRole
import com.lanmedor.sdk.core.interfaces.CommunityAdapterListener
import com.lanmedor.sdk.data.model.CommunityModel

class SliderCommunitySuggestionRecyclerAdapter(
    private val activity: Activity,
    private val communities: ArrayList<CommunityModel>,
    private val listener: CommunityAdapterListener,
    private val isVertical: Boolean
) : RecyclerView.Adapter<SuggestionCardViewHolder>() {

    override fun getItemCount(): Int = communities.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionCardViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_suggestion_card, parent, false)
        if (!isVertical) view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        return SuggestionCardViewHolder(view)
    }

    override fun onBindViewHolder(holder: SuggestionCardViewHolder, position: Int) {
        val community = communities[position]
        if (community.dp.isNullOrEmpty()) {
            holder.dp.setDpWithInitials(activity, community.name, community.colorCode, community.textColorCode)
        } else {
            holder.dp.setDpWithImage(activity, false, community.dp, community.dp, false)
        }
        holder.title.text = community.name.orEmpty()
        holder.subtitle.text = if (community.handle.isNullOrEmpty()) "" else "@" + community.handle
        val joined = community.role != CommunityMemberRole.NONE.value
        holder.action.setText(if (joined) R.string.suggestion_joined else R.string.suggestion_join)
        holder.action.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            listener.onRoleClicked(communities[pos])
            notifyItemChanged(pos)
        }
        holder.itemView.setOnClickListener { listener.onCommunityClicked(community) }
    }
}
