package com.lanmedor.sdk.common

import android.widget.TextView
import com.lanmedor.sdk.core.enums.BEColorType

/** Colours a TextView with the brand colour of a colour slot. */
object TextColorUtils {
    fun applyTextColor(type: BEColorType, colors: BEColorType.Companion, textView: TextView) {
        textView.setTextColor(colors.parsedColor(type.value))
    }
}
