package com.lanmedor.lanmedor

import android.graphics.drawable.ColorDrawable
import android.view.Window

/** Gives a dialog's window its background colour (0 = transparent, so the layout's own card shows). */
object WindowStyleHelper {
    fun applyBackground(color: Int, window: Window) {
        window.setBackgroundDrawable(ColorDrawable(color))
    }

    fun applyStyle(color: Int, window: Window) = applyBackground(color, window)

    fun applyWindowStyle(color: Int, window: Window) = applyBackground(color, window)

    fun setBackgroundColor(color: Int, window: Window) = applyBackground(color, window)
}
