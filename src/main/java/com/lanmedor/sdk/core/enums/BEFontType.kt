package com.lanmedor.sdk.core.enums

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.lanmedor.lanmedor.SDKSettings
import java.io.File

/**
 * Brand font weights. [value] is the code also used by the BEFontType XML attribute (0 = none).
 */
enum class BEFontType(val value: Int) {
    BOLD(1),
    DEMI_BOLD(2);

    companion object {
        /**
         * The brand font of this weight: the downloaded brand font file when there is one, else the
         * bundled font resource named in SDKSettings; null when neither exists.
         */
        fun fetchTypeface(context: Context, value: Int): Typeface? {
            val (file, resName) = when (value) {
                BOLD.value -> SDKSettings.fontBoldFile to SDKSettings.fontBold
                DEMI_BOLD.value -> SDKSettings.fontDemiBoldFile to SDKSettings.fontDemiBold
                else -> return null
            }
            return try {
                if (file.isNotEmpty() && File(file).exists()) {
                    Typeface.createFromFile(file)
                } else {
                    val id = context.resources.getIdentifier(resName, "font", context.packageName)
                    if (id != 0) ResourcesCompat.getFont(context, id) else null
                }
            } catch (e: Exception) {
                null
            }
        }
    }
}
