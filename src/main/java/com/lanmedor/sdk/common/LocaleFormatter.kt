package com.lanmedor.sdk.common

import java.util.Locale

/** String.format in a given locale with the first argCount arguments (label names the call site). */
object LocaleFormatter {
    fun format(args: Array<Any>, argCount: Int, locale: Locale, format: String, label: String): CharSequence =
        String.format(locale, format, *args.copyOf(argCount))
}
