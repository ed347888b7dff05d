/*
 * Popup that shows a custom menu view (the feed selector) under an anchor view; a touch outside or
 * dismiss() closes it, and onDismiss is called each time it closes.
 */
package com.lanmedor.sdk.common

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

class PopupMenuCustomLayout(
    private val context: Activity,
    contentView: View,
    onDismiss: () -> Unit
) {
    private val popupWindow = PopupWindow(
        contentView,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        true
    ).apply {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        elevation = 8 * context.resources.displayMetrics.density
        setOnDismissListener { onDismiss() }
    }

    fun show(anchor: View) {
        if (context.isFinishing || context.isDestroyed || popupWindow.isShowing) return
        popupWindow.showAsDropDown(anchor)
    }

    fun dismiss() {
        if (popupWindow.isShowing) popupWindow.dismiss()
    }
}
