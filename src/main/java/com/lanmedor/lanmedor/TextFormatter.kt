package com.lanmedor.lanmedor

import android.widget.TextView
import com.lanmedor.sdk.data.viewmodel.FormatUtils

/** Sets a TextView's text to String.format(format, first argCount args); tag only names the call site. */
object TextFormatter {
    fun setFormattedText(args: Array<Any?>, argCount: Int, format: String, tag: String, textView: TextView) {
        textView.text = FormatUtils.format(args, argCount, format, tag)
    }

    fun a(args: Array<Any?>, argCount: Int, format: String, tag: String, textView: TextView) =
        setFormattedText(args, argCount, format, tag, textView)
}
