/*
 * Sectioned list of the feed-selector menu. The first section (the placeholder brand with id -1)
 * holds the feed menus, mapped to communities whose type is the menu id; a tap switches the feed
 * through onSwitchFeed. Each brand after it is a section titled with its name whose rows are its
 * communities; a tap reports the community and the brand's index. The open feed (a menu id, or a
 * community of a brand) is highlighted.
 */
package com.lanmedor.sdk.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.data.model.BrandModel
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.MenuModel
import com.lanmedor.sdk.ui.customview.stickyheaders.SectioningAdapter

class FeedOptionsNewAdapter(
    private val context: Activity,
    private val feedItems: ArrayList<BrandModel>,
    private val listener: FilterOptionSelectListener,
    private val onSwitchFeed: (Int) -> Unit,
    private var selectedCommunityId: String,
    private var selectedCommunityBrandIndex: Int,
    firstMenuId: Int
) : SectioningAdapter() {

    interface FilterOptionSelectListener {
        fun onMenuOptionSelect(selectedModel: MenuModel)
        fun onCommunitySelect(selectedModel: CommunityModel, brandIndex: Int)
        fun onJoinForumClick(communityModel: CommunityModel, brandIndex: Int, sectionTitle: String)
    }

    /** The highlighted menu id, or null while a community (or nothing) is highlighted. */
    private var selectedMenuId: Int? = if (selectedCommunityId.isEmpty()) firstMenuId else null

    fun setMenuItemAndHighlight(feedPosition: Int) {
        selectedMenuId = feedPosition
        selectedCommunityId = ""
        notifyAllSectionsDataSetChanged()
    }

    fun highlightCommunity(selectedCommunityBrandIndex: Int, selectedCommunityId: String) {
        this.selectedCommunityBrandIndex = selectedCommunityBrandIndex
        this.selectedCommunityId = selectedCommunityId
        selectedMenuId = null
        notifyAllSectionsDataSetChanged()
    }

    fun removeHighlight() {
        selectedMenuId = null
        selectedCommunityId = ""
        notifyAllSectionsDataSetChanged()
    }

    private fun isMenuSection(section: Int) = feedItems[section].brandId == -1

    private fun items(section: Int): List<CommunityModel> = feedItems[section].communities ?: emptyList()

    override fun getNumberOfSections(): Int = feedItems.size

    override fun getNumberOfItemsInSection(sectionIndex: Int): Int = items(sectionIndex).size

    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean = !isMenuSection(sectionIndex)

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        SectionHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_section_header, parent, false))

    override fun onCreateItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        CommunityOptionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_community_option, parent, false))

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, sectionIndex: Int) {
        (holder as SectionHeaderViewHolder).title.text = feedItems[sectionIndex].name.orEmpty()
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, sectionIndex: Int, itemIndex: Int) {
        val row = holder as CommunityOptionViewHolder
        val community = items(sectionIndex)[itemIndex]
        val menu = isMenuSection(sectionIndex)
        row.bind(community.handle, community.dp, community.colorCode, community.textColorCode)
        row.setHighlighted(
            if (menu) selectedMenuId == community.type
            else sectionIndex == selectedCommunityBrandIndex && community.communityId == selectedCommunityId
        )
        row.itemView.setOnClickListener {
            if (menu) onSwitchFeed(community.type) else listener.onCommunitySelect(community, sectionIndex)
        }
    }
}
