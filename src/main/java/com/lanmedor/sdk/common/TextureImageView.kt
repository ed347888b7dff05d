/*
 * Video thumbnail shown over the texture player until the first frame renders; like a TextureView
 * it fills its bounds (centre crop), so the poster and the video frame line up.
 */
package com.lanmedor.sdk.common

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class TextureImageView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        scaleType = ScaleType.CENTER_CROP
    }
}
