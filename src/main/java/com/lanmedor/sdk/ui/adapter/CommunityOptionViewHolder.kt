/*
 * Row of the sectioned community lists (feed selector, post-to): a picture (image or initials),
 * a name, and a check box or a highlight for the selected row.
 */
package com.lanmedor.sdk.ui.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.core.enums.BEColorType

class CommunityOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val dp: DisplayPictureView = itemView.findViewById(R.id.dpCommunityOption)
    val name: TextView = itemView.findViewById(R.id.tvCommunityOption)
    val checkBox: CheckBox = itemView.findViewById(R.id.cbCommunityOption)

    fun bind(title: String?, image: String?, colorCode: String?, textColorCode: String?) {
        name.text = title.orEmpty()
        if (image.isNullOrEmpty()) dp.setDpWithInitials(itemView.context, title, colorCode, textColorCode)
        else dp.setDpWithImage(itemView.context, false, image, image, false)
    }

    fun setHighlighted(highlighted: Boolean) {
        itemView.setBackgroundColor(
            if (highlighted) BEColorType.parsedColor(BEColorType.PRIMARY_100.value) else 0
        )
        name.setTextColor(
            BEColorType.parsedColor(if (highlighted) BEColorType.PRIMARY_MAIN.value else BEColorType.SECONDARY_MAIN.value)
        )
    }
}
