/*
 * Badge shown next to the name of a brand account: a check mark on a circle of the brand's primary
 * colour followed by the brand's name. setBrandBadge(null) hides it (the account is no brand).
 */
package com.lanmedor.sdk.common

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.data.model.BrandModel

class BrandProfileBadgeView : LinearLayout {
    private val checkView = TextView(context)
    private val nameView = TextView(context)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = (14 * resources.displayMetrics.density).toInt()
        checkView.text = "\u2713"
        checkView.gravity = Gravity.CENTER
        checkView.textSize = 9f
        checkView.setTextColor(Color.WHITE)
        nameView.textSize = 12f
        nameView.setPadding(size / 3, 0, 0, 0)
        addView(checkView, LayoutParams(size, size))
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setBrandBadge(brand: BrandModel?) {
        if (brand == null) {
            visibility = GONE
            return
        }
        visibility = VISIBLE
        checkView.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(BEColorType.parsedColor(BEColorType.PRIMARY_MAIN.value))
        }
        nameView.text = brand.name.orEmpty()
        nameView.visibility = if (brand.name.isNullOrEmpty()) GONE else VISIBLE
        nameView.setTextColor(BEColorType.parsedColor(BEColorType.TERTIARY_MAIN.value))
    }
}
