/*
 * Loops found by a search: each row shows the loop's name, its community (when [showCommunity]) and
 * its number of posts, beside a stack of thumbnails of its latest videos (when
 * [showThumbnailStack]). A tap on the stack goes to onThumbnailStackClicked, a tap on the row to
 * onLoopClicked.
 */
package com.lanmedor.sdk.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.interfaces.LoopsAdapterListener
import com.lanmedor.sdk.data.model.LoopsModel

/**
 * Reads loopList by position on every bind, so whoever changes that list must notify the adapter.
 */
class ExploreLoopsAdapter(
    private val activity: FragmentActivity,
    private val loopList: ArrayList<LoopsModel>,
    private val showThumbnailStack: Boolean,
    private val listener: LoopsAdapterListener,
    private val showCommunity: Boolean
) : RecyclerView.Adapter<ExploreLoopsAdapter.ViewHolder>() {

    override fun getItemCount(): Int = loopList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_explore_loop, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val loop = loopList[position]
        holder.name.text = loop.group?.name.orEmpty()
        // A community without a handle gives empty text. The view can still be visible when
        // showCommunity is set and the community exists.
        holder.community.text = loop.community?.handle?.let { "@$it" }.orEmpty()
        holder.community.visibility = if (showCommunity && loop.community != null) View.VISIBLE else View.GONE
        val posts = loop.group?.noOfVideos
        // For noOfVideos "12", suggestion_posts is formatted with "12". A null or empty count
        // gives empty text, but the view stays visible.
        holder.posts.text = if (posts.isNullOrEmpty()) "" else activity.getString(R.string.suggestion_posts, posts)
        // Holders are recycled, so the previous loop's thumbnails must be removed before new ones
        // are added. Without this, images would pile up in the stack.
        holder.stack.removeAllViews()
        holder.stack.visibility = if (showThumbnailStack) View.VISIBLE else View.GONE
        if (showThumbnailStack) {
            val density = activity.resources.displayMetrics.density
            // At most three of the latest messages are used. Five messages give three images, one
            // gives one, and none gives an empty stack.
            loop.latestMessages.orEmpty().take(STACK_SIZE).forEachIndexed { index, message ->
                val image = ImageView(activity).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
                val params = LinearLayout.LayoutParams((40 * density).toInt(), LinearLayout.LayoutParams.MATCH_PARENT)
                // Each image is 40dp wide, and every one after the first is pulled back by 16dp so
                // they overlap. Three images span 40 + 24 + 24 = 88dp. At density 2 that is 80px
                // per image and a -32px margin.
                if (index > 0) params.marginStart = (-16 * density).toInt()
                holder.stack.addView(image, params)
                Glide.with(activity).load(message.thumbnailUrl).into(image)
            }
        }
        // The stack takes its own taps, so they never reach the row's listener. A GONE stack
        // cannot be tapped.
        holder.stack.setOnClickListener { listener.onThumbnailStackClicked(loop) }
        holder.itemView.setOnClickListener { listener.onLoopClicked(loop) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val stack: LinearLayout = itemView.findViewById(R.id.llThumbnailStack)
        val name: TextView = itemView.findViewById(R.id.tvExploreLoopName)
        val community: TextView = itemView.findViewById(R.id.tvExploreLoopCommunity)
        val posts: TextView = itemView.findViewById(R.id.tvExploreLoopPosts)
    }

    private companion object {
        const val STACK_SIZE = 3
    }
}
