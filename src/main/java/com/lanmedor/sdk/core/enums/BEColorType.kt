package com.lanmedor.sdk.core.enums

import android.graphics.Color
import com.lanmedor.lanmedor.SDKSettings

/**
 * Brand colour slots. [value] is the code also used by the BE*ColorType XML attributes (0 = none).
 */
enum class BEColorType(val value: Int) {
    PRIMARY_MAIN(1),
    PRIMARY_100(2),
    PRIMARY_200(3),
    PRIMARY_300(4),
    PRIMARY_400(5),
    PRIMARY_700(6),
    SECONDARY_MAIN(7),
    TERTIARY_MAIN(8),
    TERTIARY_200(9),
    TERTIARY_300(10),
    WHITE(11),
    TRANSPARENT(12);

    companion object {
        /** Colour int of the slot with this code, as configured for the brand (SDKSettings); primary main for an unknown code. */
        fun parsedColor(value: Int): Int {
            val hex = when (value) {
                PRIMARY_100.value -> SDKSettings.primary100Color
                PRIMARY_200.value -> SDKSettings.primary200Color
                PRIMARY_300.value -> SDKSettings.primary300Color
                PRIMARY_400.value -> SDKSettings.primary400Color
                PRIMARY_700.value -> SDKSettings.primary700Color
                SECONDARY_MAIN.value -> SDKSettings.secondaryMainColor
                TERTIARY_MAIN.value -> SDKSettings.tertiaryMainColor
                TERTIARY_200.value -> SDKSettings.tertiary200Color
                TERTIARY_300.value -> SDKSettings.tertiary300Color
                WHITE.value -> SDKSettings.whiteColor
                TRANSPARENT.value -> SDKSettings.transparentColor
                else -> SDKSettings.primaryMainColor
            }
            return try {
                Color.parseColor(hex)
            } catch (e: IllegalArgumentException) {
                Color.parseColor("#0645FF")
            }
        }
    }
}
