/*
 * Displays a fixed list of guideline entries in a bottom sheet. Each row shows the entry's number
 * followed by a dot, its title and its description.
 */
package com.lanmedor.sdk.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.data.model.GuideLineModel

class GuideLineBottomSheetAdapter(
    private val items: List<GuideLineModel>
) : RecyclerView.Adapter<GuideLineBottomSheetAdapter.ViewHolder>() {

    /**
     * The three text views are looked up once per inflated row and reused each time the row is
     * bound again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemPosition: TextView = itemView.findViewById(R.id.tvId)
        val itemTitle: TextView = itemView.findViewById(R.id.tvTitleName)
        val itemDescription: TextView = itemView.findViewById(R.id.tvDescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_guidline, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.itemDescription.text = item.description
        holder.itemTitle.text = item.title
        // The number comes from the model's own position field, not the adapter position, so the
        // list order does not affect the label.
        holder.itemPosition.text = "${item.position}."
    }

    override fun getItemCount() = items.size
}
