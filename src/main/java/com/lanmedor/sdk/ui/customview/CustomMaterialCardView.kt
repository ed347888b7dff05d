/*
 * MaterialCardView styled from the brand config (BEBgColorType card colour, BEStrokeColorType
 * stroke colour, both BEColorType slots), with per-corner radii and an enabled/disabled look.
 */
package com.lanmedor.sdk.ui.customview

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.card.MaterialCardView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.enums.BEColorType

/**
 * Brand colours come only from XML attributes, read by the two constructors with an AttributeSet;
 * the Context-only constructor applies none.
 */
class CustomMaterialCardView : MaterialCardView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val styled = context.obtainStyledAttributes(attrs, R.styleable.CustomMaterialCardView)
        // Both attributes fall back to 0, which keeps the card's styled colour or stroke colour.
        val bgType = styled.getInt(R.styleable.CustomMaterialCardView_BEBgColorType, 0)
        val strokeType = styled.getInt(R.styleable.CustomMaterialCardView_BEStrokeColorType, 0)
        styled.recycle()
        if (bgType != 0) setCardBackgroundColor(BEColorType.parsedColor(bgType))
        // Only the stroke colour is set here; a stroke appears only if the card also has a stroke
        // width.
        if (strokeType != 0) strokeColor = BEColorType.parsedColor(strokeType)
    }

    /** Corner radii in pixels, in the order top-left, top-right, bottom-left, bottom-right. */
    fun setCustomCornerRadius(topLeft: Float, topRight: Float, bottomLeft: Float, bottomRight: Float) {
        // Built from the current shape model, so its other settings are kept and only the four
        // corner sizes change. Sizes are raw pixels, so 8dp on a density-2.0 screen must be passed
        // as 16f.
        shapeAppearanceModel = shapeAppearanceModel.toBuilder()
            .setTopLeftCornerSize(topLeft)
            .setTopRightCornerSize(topRight)
            .setBottomLeftCornerSize(bottomLeft)
            .setBottomRightCornerSize(bottomRight)
            .build()
    }

    /**
     * Sets enabled and clickable together and uses half opacity as the disabled look. Passing true
     * sets alpha back to 1, even if something else had changed it.
     */
    fun setEnableDisable(enabled: Boolean) {
        isEnabled = enabled
        isClickable = enabled
        alpha = if (enabled) 1f else 0.5f
    }
}
