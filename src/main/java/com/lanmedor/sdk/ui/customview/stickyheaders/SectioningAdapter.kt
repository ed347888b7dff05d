/*
 * Adapter of a list made of sections, each a header row followed by its item rows, as
 * StickyHeaderLayoutManager lays it out. Subclasses give the sections and bind headers and items;
 * the flat adapter positions are derived here. notifyAllSectionsDataSetChanged() recounts the
 * sections after their data changed and redraws the list.
 */
package com.lanmedor.sdk.ui.customview.stickyheaders

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class SectioningAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** For each adapter position: its section and its item index there (-1 for the header). */
    private var rows: List<Pair<Int, Int>> = emptyList()

    abstract fun getNumberOfSections(): Int
    abstract fun getNumberOfItemsInSection(sectionIndex: Int): Int
    abstract fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
    abstract fun onCreateItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
    abstract fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, sectionIndex: Int)
    abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, sectionIndex: Int, itemIndex: Int)

    /** Sections without a header show only their items. */
    open fun doesSectionHaveHeader(sectionIndex: Int): Boolean = true

    private fun buildRows() {
        val list = ArrayList<Pair<Int, Int>>()
        for (section in 0 until getNumberOfSections()) {
            if (doesSectionHaveHeader(section)) list.add(section to -1)
            for (item in 0 until getNumberOfItemsInSection(section)) list.add(section to item)
        }
        rows = list
    }

    fun notifyAllSectionsDataSetChanged() {
        buildRows()
        notifyDataSetChanged()
    }

    fun isHeader(position: Int): Boolean = rows.getOrNull(position)?.second == -1

    fun getSectionForAdapterPosition(position: Int): Int = rows.getOrNull(position)?.first ?: -1

    /** The adapter position of a section's header, or -1 when it has none. */
    fun getAdapterPositionForSectionHeader(sectionIndex: Int): Int = rows.indexOf(sectionIndex to -1)

    override fun getItemCount(): Int {
        if (rows.isEmpty()) buildRows()
        return rows.size
    }

    override fun getItemViewType(position: Int): Int = if (isHeader(position)) TYPE_HEADER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_HEADER) onCreateHeaderViewHolder(parent) else onCreateItemViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (section, item) = rows[position]
        if (item == -1) onBindHeaderViewHolder(holder, section) else onBindItemViewHolder(holder, section, item)
    }

    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_ITEM = 2
    }
}
