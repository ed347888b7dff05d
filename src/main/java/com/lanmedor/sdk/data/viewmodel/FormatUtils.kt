package com.lanmedor.sdk.data.viewmodel

/** String.format(format, first argCount args); tag only names the call site. */
object FormatUtils {
    fun format(args: Array<Any?>, argCount: Int, format: String, tag: String): String =
        String.format(format, *args.copyOf(argCount))
}
