/*
 * Spacing of the community list in PostToFragment: 8dp between rows and 16dp on the sides.
 */
package com.lanmedor.sdk.common

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ProfileItemDecor(context: Context?) : RecyclerView.ItemDecoration() {
    private val density = context?.resources?.displayMetrics?.density ?: 1f
    private val vertical = (8 * density).toInt()
    private val horizontal = (16 * density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.set(horizontal, if (position == 0) vertical else 0, horizontal, vertical)
    }
}
