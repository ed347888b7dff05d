/*
 * CardView whose card colour comes from the brand config: the BEBgColorType attribute or
 * setBgTintList(colorType) with a BEColorType value.
 */
package com.lanmedor.sdk.ui.customview

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.enums.BEColorType

/**
 * Only the two constructors that get an AttributeSet read the brand attribute. A card built with
 * just a Context keeps its default colour until setBgTintList is called.
 */
class CustomCardView : CardView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val styled = context.obtainStyledAttributes(attrs, R.styleable.CustomCardView)
        // 0 is the fallback when the attribute is absent and means no brand colour, so the card
        // keeps the colour from its style.
        val bgType = styled.getInt(R.styleable.CustomCardView_BEBgColorType, 0)
        styled.recycle()
        if (bgType != 0) setBgTintList(bgType)
    }

    /**
     * Takes a BEColorType value, not a colour int. The value is resolved through
     * BEColorType.parsedColor and replaces any earlier card colour.
     */
    fun setBgTintList(colorType: Int) {
        setCardBackgroundColor(BEColorType.parsedColor(colorType))
    }
}
