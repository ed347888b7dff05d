/*
 * MaterialButton styled from the brand config: BEBgColorType tints the button with a BEColorType
 * slot, BETextColorType colours its text and BEFontType picks the brand font weight.
 * setEnableDisable switches it on or off with a dimmed look when off.
 */
package com.lanmedor.sdk.ui.customview

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.core.enums.BEFontType

class CustomMaterialButton : MaterialButton {
    private var fontType = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val styled = context.obtainStyledAttributes(attrs, R.styleable.CustomMaterialButton)
        val bgType = styled.getInt(R.styleable.CustomMaterialButton_BEBgColorType, 0)
        val textType = styled.getInt(R.styleable.CustomMaterialButton_BETextColorType, 0)
        fontType = styled.getInt(R.styleable.CustomMaterialButton_BEFontType, 0)
        styled.recycle()
        if (bgType != 0) setBgTintList(bgType)
        if (textType != 0) setTextColor(BEColorType.parsedColor(textType))
        prepareFont()
    }

    fun prepareFont() {
        if (fontType == 0) return
        BEFontType.fetchTypeface(context, fontType)?.let { typeface = it }
    }

    fun setBgTintList(colorType: Int) {
        backgroundTintList = ColorStateList.valueOf(BEColorType.parsedColor(colorType))
    }

    fun setEnableDisable(enabled: Boolean) {
        isEnabled = enabled
        isClickable = enabled
        alpha = if (enabled) 1f else 0.5f
    }
}
