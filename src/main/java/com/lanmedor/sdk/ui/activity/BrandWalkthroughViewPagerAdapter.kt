/*
 * Feeds a list of title-and-text pages to a RecyclerView-backed pager. Each holder finds its two
 * text views once, and onBindViewHolder fills them by position.
 */
package com.lanmedor.sdk.ui.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.sdk.R

/** Pages of the brand walkthrough in BrandWalkthroughActivity's ViewPager2: a title and a text each (item_brand_walkthrough). */
class BrandWalkthroughViewPagerAdapter(
    private val items: List<Page>,
    private val activity: BrandWalkthroughActivity
) : RecyclerView.Adapter<BrandWalkthroughViewPagerAdapter.PageHolder>() {

    data class Page(val title: String, val description: String)

    class PageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvWalkthroughTitle)
        val description: TextView = view.findViewById(R.id.tvWalkthroughDescription)
    }

    /**
     * Inflating with parent but not attaching gives each page the parent's layout params. The
     * activity's inflater is used instead of one obtained from parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
        PageHolder(activity.layoutInflater.inflate(R.layout.item_brand_walkthrough, parent, false))

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        holder.title.text = items[position].title
        holder.description.text = items[position].description
    }

    /**
     * One page per list item; an empty list shows no pages.
     */
    override fun getItemCount(): Int = items.size
}
