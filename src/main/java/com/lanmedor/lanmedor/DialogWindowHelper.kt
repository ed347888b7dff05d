package com.lanmedor.lanmedor

import android.view.Window

/** Same job as [WindowStyleHelper.applyBackground], under the name FeedFragment uses. */
object DialogWindowHelper {
    fun styleWindow(color: Int, window: Window) = WindowStyleHelper.applyBackground(color, window)
}
