/*
 * Sectioned list of where a video can be posted: one section per community, titled with its name,
 * whose rows are its (filtered) loops. A tap selects one loop (its check box shows the choice when
 * [showCheckBox]) and reports it with its community to the listener.
 */
package com.lanmedor.sdk.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.ui.customview.stickyheaders.SectioningAdapter

/**
 * Only one loop is selected at a time across all sections, because the selection is stored as a
 * single chat id.
 */
class RepostSectionAdapter(
    private val context: Context?,
    private val communities: ArrayList<CommunityModel>,
    private val listener: OnLoopSelectListener,
    private val showCheckBox: Boolean
) : SectioningAdapter() {

    interface OnLoopSelectListener {
        fun onLoopSelected(communityModel: CommunityModel, loopsModel: LoopsModel)
    }

    /**
     * Chat id of the loop last tapped. It is null until the first tap.
     */
    private var selectedChatId: String? = null

    /**
     * A community whose filteredLoops is null gets a section with no rows.
     */
    private fun loops(section: Int): List<LoopsModel> = communities[section].filteredLoops ?: emptyList()

    override fun getNumberOfSections(): Int = communities.size

    override fun getNumberOfItemsInSection(sectionIndex: Int): Int = loops(sectionIndex).size

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        SectionHeaderViewHolder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_section_header, parent, false))

    override fun onCreateItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        CommunityOptionViewHolder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_community_option, parent, false))

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, sectionIndex: Int) {
        (holder as SectionHeaderViewHolder).title.text = communities[sectionIndex].name.orEmpty()
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, sectionIndex: Int, itemIndex: Int) {
        val row = holder as CommunityOptionViewHolder
        val community = communities[sectionIndex]
        val loop = loops(sectionIndex)[itemIndex]
        // Loops have no picture. Passing a null image makes the row show initials of the loop name
        // in the community's colours.
        row.bind(loop.group?.name, null, community.colorCode, community.textColorCode)
        // A loop without a chat id is never shown as selected, even while selectedChatId is also
        // null.
        val selected = loop.chatId != null && loop.chatId == selectedChatId
        row.checkBox.visibility = if (showCheckBox) View.VISIBLE else View.GONE
        row.checkBox.isChecked = selected
        row.setHighlighted(selected)
        // A tap selects and never toggles: tapping the selected loop again keeps it selected and
        // reports it again. Every section is rebound so the previously selected row loses its
        // check and highlight, and only then is the listener called. Tapping a loop with a null
        // chat id clears every highlight but is still reported.
        row.itemView.setOnClickListener {
            selectedChatId = loop.chatId
            notifyAllSectionsDataSetChanged()
            listener.onLoopSelected(community, loop)
        }
    }
}
