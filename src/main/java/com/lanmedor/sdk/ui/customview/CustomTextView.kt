/*
 * TextView styled from the brand config: the BETextColorType attribute picks the text colour slot
 * (BEColorType) and BEFontType the brand font weight. prepareFont() applies the font again, for
 * views shown after the brand's fonts were downloaded.
 */
package com.lanmedor.sdk.ui.customview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.core.enums.BEFontType

open class CustomTextView : AppCompatTextView {
    private var fontType = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val styled = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView)
        val colorType = styled.getInt(R.styleable.CustomTextView_BETextColorType, 0)
        fontType = styled.getInt(R.styleable.CustomTextView_BEFontType, 0)
        styled.recycle()
        if (colorType != 0) setTextColor(BEColorType.parsedColor(colorType))
        prepareFont()
    }

    fun prepareFont() {
        if (fontType == 0) return
        BEFontType.fetchTypeface(context, fontType)?.let { typeface = it }
    }
}
