/*
 * Horizontal cards of CarouselEmbedView: each shows the thumbnail of its loop's first video and
 * holds the player view that the autoplay manager finds by its tag ("player_view_auto_play" +
 * position). The card of the video that plays in the mini player is dimmed; a tap on it goes to
 * onMiniPlayVideoClicked, a tap on any other card to onCarouselFeedClicked.
 */
package com.lanmedor.sdk.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanmedor.sdk.R
import com.lanmedor.sdk.data.model.ExploreViewModel

class CarouselEmbedFeedAdapter(
    private val activity: Activity,
    private val feedItems: ArrayList<ExploreViewModel<*>>,
    private val listener: CarouselFeedClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface CarouselFeedClickListener {
        fun onCarouselFeedClicked(position: Int, exploreViewModel: ExploreViewModel<*>)
        fun onMiniPlayVideoClicked()
    }

    private var miniPlayVideoPos = -1

    fun setMiniPlayVideoPos(position: Int) {
        val old = miniPlayVideoPos
        miniPlayVideoPos = position
        if (old >= 0) notifyItemChanged(old)
        if (position >= 0) notifyItemChanged(position)
    }

    fun resetMiniPlayVideoPos() = setMiniPlayVideoPos(-1)

    override fun getItemCount(): Int = feedItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_carousel_embed_feed, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ViewHolder) return
        val item = feedItems[position]
        holder.playerView.tag = "player_view_auto_play$position"
        if (!activity.isDestroyed) Glide.with(activity).load(item.feedThumbnail).into(holder.thumbnail)
        val isMiniPlaying = position == miniPlayVideoPos
        holder.miniPlayOverlay.visibility = if (isMiniPlaying) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            if (pos == miniPlayVideoPos) listener.onMiniPlayVideoClicked()
            else listener.onCarouselFeedClicked(pos, feedItems[pos])
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.ivCarouselThumbnail)
        val playerView: PlayerView = itemView.findViewById(R.id.carouselPlayerView)
        val miniPlayOverlay: View = itemView.findViewById(R.id.vMiniPlayOverlay)
    }
}
