/*
 * Horizontal link-out preview cards under a video: each shows the link's image and title; a tap
 * hands the link and its position to the listener. With the call-to-action card enabled beside
 * the list, the cards take less of the screen's width.
 */
package com.lanmedor.sdk.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.interfaces.LinkOutPreviewListener
import com.lanmedor.sdk.data.model.LinksModel

class LinksPreviewAdapter(
    private val activity: FragmentActivity,
    links: List<LinksModel>?,
    private val isCTAEnabled: Boolean,
    private val showTitle: Boolean,
    private val listener: LinkOutPreviewListener
) : RecyclerView.Adapter<LinksPreviewAdapter.ViewHolder>() {
    /**
     * A null list is kept as an empty list, so the adapter shows no cards instead of failing.
     */
    private val links: List<LinksModel> = links ?: emptyList()

    override fun getItemCount(): Int = links.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_link_preview, parent, false)
        val screenWidth = parent.resources.displayMetrics.widthPixels
        // The width is set once, when a card is created, from the screen width. On a 1080px screen
        // a card is 648px with the CTA and 864px without it. Recycled cards keep this width, which
        // stays correct because isCTAEnabled never changes.
        view.layoutParams.width = (screenWidth * if (isCTAEnabled) 0.6f else 0.8f).toInt()
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val link = links[position]
        // An untitled link shows its own link text instead.
        holder.title.text = if (link.title.isNullOrEmpty()) link.link else link.title
        holder.title.visibility = if (showTitle) View.VISIBLE else View.GONE
        // Glide refuses a destroyed activity, so the image load is skipped in that case. If the
        // load fails, the link icon is shown.
        if (!activity.isDestroyed) Glide.with(activity).load(link.image).error(R.drawable.ic_icon_link).into(holder.image)
        holder.itemView.setOnClickListener {
            // The position is read when the tap happens, so a card that has moved reports its
            // current index. A card with no position (removed, or waiting for layout) is ignored.
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) listener.onClickPreviewItem(links[pos], pos)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.ivLinkImage)
        val title: TextView = itemView.findViewById(R.id.tvLinkTitle)
    }
}
