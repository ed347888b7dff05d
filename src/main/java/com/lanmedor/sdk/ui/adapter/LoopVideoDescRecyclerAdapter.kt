/*
 * Rows of the loop drawer: one per video of the loop, with its thumbnail, its owner and its
 * description; the row of the video playing now ([currentPosition]) is highlighted. A tap hands the
 * row's position to [onItemClick] (the drawer then closes and the pager moves to that video).
 */
package com.lanmedor.sdk.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.data.model.LoopsModel

class LoopVideoDescRecyclerAdapter(
    private val context: Context,
    private val loopsModel: LoopsModel?,
    private val currentPosition: Int,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<LoopVideoDescRecyclerAdapter.ViewHolder>() {

    override fun getItemCount(): Int = loopsModel?.messages?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_loop_video_desc, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = loopsModel?.messages?.get(position) ?: return
        Glide.with(context).load(message.thumbnailUrl).into(holder.thumbnail)
        holder.owner.text = message.owner?.let { if (it.userName.isNullOrEmpty()) it.name else "@" + it.userName }.orEmpty()
        holder.description.text = message.descriptionText.orEmpty()
        holder.description.visibility = if (message.descriptionText.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.itemView.setBackgroundColor(
            if (position == currentPosition) BEColorType.parsedColor(BEColorType.PRIMARY_100.value) else 0
        )
        holder.itemView.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onItemClick(pos)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.ivLoopVideoDescThumb)
        val owner: TextView = itemView.findViewById(R.id.tvLoopVideoDescOwner)
        val description: TextView = itemView.findViewById(R.id.tvLoopVideoDescText)
    }
}
