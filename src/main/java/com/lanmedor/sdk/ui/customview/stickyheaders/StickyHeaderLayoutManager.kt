/*
 * Vertical list layout for a SectioningAdapter whose current section's header stays pinned at the
 * top while its items scroll beneath it; the next section's header pushes it up and out. The pinned
 * header is a copy bound by the adapter and drawn over the list.
 */
package com.lanmedor.sdk.ui.customview.stickyheaders

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Fixed vertical and not reversed; drawPinnedHeader assumes child 0 is the topmost row.
 */
class StickyHeaderLayoutManager : LinearLayoutManager(null, VERTICAL, false) {
    private var recyclerView: RecyclerView? = null
    /**
     * One header holder serves every section. It is created on the first draw and rebound only
     * when the pinned section changes.
     */
    private var pinnedHolder: RecyclerView.ViewHolder? = null
    /**
     * -1 means nothing is bound yet, which forces a bind on the next draw.
     */
    private var pinnedSection = -1

    /**
     * onDrawOver paints after the items, so the pinned header covers the rows under it.
     */
    private val decoration = object : RecyclerView.ItemDecoration() {
        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            drawPinnedHeader(c, parent)
        }
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
        view.addItemDecoration(decoration)
    }

    /**
     * Drops the holder and section so a later attach creates and binds a fresh header.
     */
    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        view.removeItemDecoration(decoration)
        recyclerView = null
        pinnedHolder = null
        pinnedSection = -1
        super.onDetachedFromWindow(view, recycler)
    }

    private fun drawPinnedHeader(c: Canvas, parent: RecyclerView) {
        val adapter = parent.adapter as? SectioningAdapter ?: return
        val first = parent.getChildAt(0) ?: return
        val position = parent.getChildAdapterPosition(first)
        if (position == RecyclerView.NO_POSITION) return
        // The topmost visible row picks the section, even when it is an item, so the header stays
        // while its items scroll.
        val section = adapter.getSectionForAdapterPosition(position)
        val headerPosition = adapter.getAdapterPositionForSectionHeader(section)
        // A section without a header pins nothing.
        if (headerPosition < 0) return
        val header = pinnedHeaderView(parent, adapter, section, headerPosition)
        // The next section's header pushes the pinned one up once it reaches it.
        var offset = 0
        // Finds the first later header whose top is above the pinned header's bottom. With header
        // height 48 and a next-header top of 30, offset is −18, so the pinned header is drawn 18px
        // higher.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val childPosition = parent.getChildAdapterPosition(child)
            if (childPosition > headerPosition && adapter.isHeader(childPosition) && child.top < header.height) {
                offset = child.top - header.height
                break
            }
        }
        c.save()
        // Shifted by the left padding to line up with the rows; top padding is not applied, so the
        // header is drawn at y = offset.
        c.translate(parent.paddingLeft.toFloat(), offset.toFloat())
        header.draw(c)
        c.restore()
    }

    private fun pinnedHeaderView(parent: RecyclerView, adapter: SectioningAdapter, section: Int, headerPosition: Int): View {
        // createViewHolder with TYPE_HEADER goes through the adapter's onCreateHeaderViewHolder.
        val holder = pinnedHolder ?: adapter.createViewHolder(parent, SectioningAdapter.TYPE_HEADER).also { pinnedHolder = it }
        if (section != pinnedSection) {
            // Bound through the adapter's normal path with the header's own position, so the
            // pinned copy matches the in-list header.
            adapter.bindViewHolder(holder, headerPosition)
            pinnedSection = section
        }
        val view = holder.itemView
        val width = parent.width - parent.paddingLeft - parent.paddingRight
        // The holder never joins the view hierarchy, so it is measured and laid out on each draw:
        // exact width and its own wrap height.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return view
    }

    override fun onItemsChanged(recyclerView: RecyclerView) {
        super.onItemsChanged(recyclerView)
        // Any item change forces a rebind on the next draw, even if the pinned section number is
        // the same, so changed header data shows.
        pinnedSection = -1
    }
}
