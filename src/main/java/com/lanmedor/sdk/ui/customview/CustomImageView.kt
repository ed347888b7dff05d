/*
 * ImageView tinted from the brand config: the BETintColorType attribute picks the colour slot
 * (BEColorType) the image is tinted with.
 */
package com.lanmedor.sdk.ui.customview

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.enums.BEColorType

/**
 * Only the constructors with an AttributeSet read BETintColorType. An instance made in code with
 * just a Context is left untinted.
 */
class CustomImageView : AppCompatImageView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val styled = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView)
        // 0 is the fallback for a missing attribute and leaves the image without a tint.
        val tintType = styled.getInt(R.styleable.CustomImageView_BETintColorType, 0)
        styled.recycle()
        if (tintType != 0) {
            // ImageViewCompat sets the tint on older API levels too. A single-colour
            // ColorStateList gives the same tint in every state, pressed or disabled alike.
            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(BEColorType.parsedColor(tintType)))
        }
    }
}
