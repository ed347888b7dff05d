package com.lanmedor.sdk.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.sdk.R

/** Title row of a section in the sectioned community lists. */
class SectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val title: TextView = itemView.findViewById(R.id.tvSectionTitle)
}
