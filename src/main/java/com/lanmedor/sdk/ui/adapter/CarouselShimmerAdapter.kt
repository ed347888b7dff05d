/*
 * Placeholder cards with a shimmer that CarouselEmbedView shows while its embed feed loads.
 */
package com.lanmedor.sdk.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.lanmedor.sdk.R

/**
 * Needs no data: the count is fixed and binding only starts the animation, so the list can show it
 * before the embed feed arrives.
 */
class CarouselShimmerAdapter : RecyclerView.Adapter<CarouselShimmerAdapter.ViewHolder>() {
    override fun getItemCount(): Int = SHIMMER_ITEMS

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_carousel_shimmer, parent, false))

    /**
     * The cast needs a ShimmerFrameLayout as the layout's root view. Starting the shimmer on every
     * bind also restarts it on recycled holders.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.itemView as ShimmerFrameLayout).startShimmer()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private companion object {
        /**
         * Always five placeholder cards, however many cards the real feed has.
         */
        const val SHIMMER_ITEMS = 5
    }
}
