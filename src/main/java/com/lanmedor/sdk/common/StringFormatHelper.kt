package com.lanmedor.sdk.common

import android.widget.TextView

/** Sets a TextView's text to String.format(format, first argCount args); label names the call site. */
object StringFormatHelper {
    fun setFormattedText(args: Array<Any?>, argCount: Int, format: String, label: String, textView: TextView) {
        textView.text = String.format(format, *args.copyOf(argCount))
    }
}
