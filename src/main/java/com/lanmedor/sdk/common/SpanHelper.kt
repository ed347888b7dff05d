package com.lanmedor.sdk.common

import android.text.SpannableStringBuilder

/** Loop helper for decorating the tail of a text with a list of spans. */
object SpanHelper {
    /**
     * Sets [span] on the text from [start] to the end of [builder] with [flags] and returns the
     * index of the next span to apply ([index] + [step]).
     */
    fun applySpan(builder: SpannableStringBuilder, span: Any?, start: Int, flags: Int, index: Int, step: Int): Int {
        if (span != null && start in 0..builder.length) builder.setSpan(span, start, builder.length, flags)
        return index + step
    }
}
