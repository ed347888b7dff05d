/*
 * LinearLayout whose background takes the brand colour of its BEBgColorType attribute (BEColorType):
 * a background drawable from XML is tinted with it, otherwise the colour fills the view.
 */
package com.lanmedor.sdk.ui.customview

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.enums.BEColorType

class CustomLinearLayout : LinearLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val styled = context.obtainStyledAttributes(attrs, R.styleable.CustomLinearLayout)
        val bgType = styled.getInt(R.styleable.CustomLinearLayout_BEBgColorType, 0)
        styled.recycle()
        if (bgType == 0) return
        val color = BEColorType.parsedColor(bgType)
        if (background != null) backgroundTintList = ColorStateList.valueOf(color) else setBackgroundColor(color)
    }
}
