package com.lanmedor.sdk.customscrollview

/** Whether the user may swipe a [DiscreteScrollView] to another item. */
enum class DSVScrollConfig {
    ENABLED,
    DISABLED
}
