/*
 * EditText styled from the brand config: BETextColorType and BEHintColorType pick the text and hint
 * colour slots (BEColorType), BEFontType the brand font weight.
 */
package com.lanmedor.sdk.ui.customview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.core.enums.BEFontType

/**
 * Only the inflation constructors apply styling. A CustomEditText created with just a Context gets
 * no brand text colour, hint colour or font.
 */
class CustomEditText : AppCompatEditText {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val styled = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText)
        // Each of the three attributes falls back to 0, meaning leave the platform default. Each
        // is applied on its own, so any mix of them works.
        val colorType = styled.getInt(R.styleable.CustomEditText_BETextColorType, 0)
        val hintType = styled.getInt(R.styleable.CustomEditText_BEHintColorType, 0)
        val fontType = styled.getInt(R.styleable.CustomEditText_BEFontType, 0)
        styled.recycle()
        if (colorType != 0) setTextColor(BEColorType.parsedColor(colorType))
        if (hintType != 0) setHintTextColor(BEColorType.parsedColor(hintType))
        // When fetchTypeface returns null, the current typeface stays. There is no stored font
        // type and no prepareFont here, so the font is tried only once, at inflation.
        if (fontType != 0) BEFontType.fetchTypeface(context, fontType)?.let { typeface = it }
    }
}
