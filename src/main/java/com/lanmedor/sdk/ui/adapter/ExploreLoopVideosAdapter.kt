/*
 * Binds a list of loop-video messages into cards in a RecyclerView. Each bind fills one recycled
 * row with the owner's picture and name, a brand badge, a Glide-loaded thumbnail and the
 * description. It also stores the model in the card's tag. The click listener is attached once per
 * holder and reads that tag, so a click always reports the item currently bound to the row.
 */
package com.lanmedor.sdk.ui.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.BrandProfileBadgeView
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.data.model.MessageModel
import com.bumptech.glide.Glide

class ExploreLoopVideosAdapter(val context: Activity, private val loopVideosList: ArrayList<MessageModel>, val loopVideoClickInterface: ExploreLoopVideosInterface) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val currentUserId = SharedPrefUtils.getStringPreference(context, "genu_user")
    override fun getItemCount(): Int {
        return loopVideosList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val messageModel = loopVideosList[position]
            // Must be set on every bind because holders are recycled; the card's click listener
            // reads this tag to know which message was tapped.
            holder.cardVideoMain?.tag = messageModel
            val userModel = messageModel.owner
            userModel?.let { owner ->
                holder.ivMember?.setDpWithImage(context, owner.isAvatar, owner.profileImage, owner.profileImageS, false)
                // The !! throws a NullPointerException when an owner has no userId. A null owner
                // skips this whole block, leaving the picture and name from the previously bound
                // item.
                if (currentUserId == owner.userId!!) {
                    holder.tvUserName?.text = context.resources.getString(R.string.you)
                } else {
                    holder.tvUserName?.text = String.format("@%s", owner.userName)
                }
            }
            // Both branches set visibility so a recycled row never keeps a badge from an earlier
            // branded item.
            if (userModel?.brand != null) {
                holder.llProfileBadge?.visibility = View.VISIBLE
                holder.llProfileBadge?.setBrandBadge(userModel.brand)
            } else {
                holder.llProfileBadge?.visibility = View.GONE
            }

            // Tag identifies the player view of this position for auto play
            holder.playerView?.tag = "player_view_auto_play" + position
            // Shows the placeholder color while loading and the no-preview drawable when the load
            // fails.
            holder.ivLoopVideoThumbnail?.let { imageView ->
                Glide.with(context)
                    .asDrawable()
                    .load(messageModel.thumbnailUrl)
                    .placeholder(R.color.tertiary200)
                    .error(R.drawable.ic_no_preivew)
                    .into(imageView)
            }
            // TextUtils.isEmpty is true for both null and "", so either hides the summary; the
            // text is also cleared so stale text cannot reappear.
            if (!TextUtils.isEmpty(messageModel.descriptionText)) {
                holder.tvMessageSummary?.visibility = View.VISIBLE
                holder.tvMessageSummary?.text = messageModel.descriptionText
            } else {
                holder.tvMessageSummary?.visibility = View.GONE
                holder.tvMessageSummary?.text = ""
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so layout params resolve.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_explore_loop_videos, parent, false)
        return ViewHolder(view)
    }

    /**
     * Inner so the listener can reach the adapter's loopVideoClickInterface.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivLoopVideoThumbnail: ImageView? = null
        var playerView: PlayerView? = null
        var ivMember: DisplayPictureView? = null
        var tvUserName: TextView? = null
        var tvMessageSummary: TextView? = null
        var cardVideoMain: CardView? = null
        var llProfileBadge: BrandProfileBadgeView? = null

        init {
            ivLoopVideoThumbnail = itemView.findViewById(R.id.ivLoopVideoThumbnail)
            playerView = itemView.findViewById(R.id.playerView)
            ivMember = itemView.findViewById(R.id.ivMember)
            tvUserName = itemView.findViewById(R.id.tvUserName)
            tvMessageSummary = itemView.findViewById(R.id.tvMessageSummary)
            cardVideoMain = itemView.findViewById(R.id.cardVideoMain)
            llProfileBadge = itemView.findViewById(R.id.llProfileBadge)
            // Registered once here rather than in onBindViewHolder; the model comes from the tag
            // at click time, so it follows whatever was bound last.
            cardVideoMain?.setOnClickListener { view ->
                val messageModel = view.tag as MessageModel
                loopVideoClickInterface.onLoopVideoClicked(messageModel)
            }
        }
    }
}
