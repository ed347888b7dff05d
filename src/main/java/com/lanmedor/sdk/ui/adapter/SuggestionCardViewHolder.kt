/*
 * Holds the views of one suggestion card, each looked up by id once when the holder is created.
 * The adapter that binds the card can then reuse these references for every row this holder shows.
 */
package com.lanmedor.sdk.ui.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.ui.customview.CustomMaterialButton

/** Card of the end-of-feed suggestions (a community or a loop) with its action button. */
class SuggestionCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val dp: DisplayPictureView = itemView.findViewById(R.id.dpSuggestion)
    /**
     * The holder only finds this container and never adds or removes thumbnails, so the binding
     * code owns what it holds.
     */
    val thumbnails: LinearLayout = itemView.findViewById(R.id.llSuggestionThumbnails)
    val title: TextView = itemView.findViewById(R.id.tvSuggestionTitle)
    val subtitle: TextView = itemView.findViewById(R.id.tvSuggestionSubtitle)
    /**
     * Typed as CustomMaterialButton so binders can call its setBgTintList and setEnableDisable
     * directly.
     */
    val action: CustomMaterialButton = itemView.findViewById(R.id.btnSuggestionAction)
}
