/*
 * Collapsible container of the inbox loop row (RawInboxLoopListBinding). No caller expands or
 * collapses it from code, so it is the FrameLayout that holds the row's expandable part.
 */
package com.lanmedor.sdk.ui.customview.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ExpandableLayout : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
