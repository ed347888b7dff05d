/*
 * Circular profile picture used for users, owners and communities: setDpWithImage loads the picture
 * from its URL with Glide (the small image first as a thumbnail; avatars sit on the brand's light
 * primary background), setDpWithInitials draws the name's initials in textColorCode on a circle of
 * colorCode (communities without a picture).
 */
package com.lanmedor.sdk.common

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lanmedor.sdk.core.enums.BEColorType

class DisplayPictureView : FrameLayout {
    private val imageView = ImageView(context)
    private val initialsView = TextView(context)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        initialsView.gravity = Gravity.CENTER
        initialsView.setTypeface(initialsView.typeface, Typeface.BOLD)
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(initialsView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        initialsView.visibility = GONE
    }

    /** [showBorder] rings the picture with the brand's primary colour. */
    fun setDpWithImage(context: Context?, isAvatar: Boolean, imageUrl: String?, smallImageUrl: String?, showBorder: Boolean) {
        initialsView.visibility = GONE
        imageView.visibility = VISIBLE
        imageView.background = if (isAvatar || showBorder) circle(
            if (isAvatar) BEColorType.parsedColor(BEColorType.PRIMARY_100.value) else Color.TRANSPARENT,
            if (showBorder) BEColorType.parsedColor(BEColorType.PRIMARY_MAIN.value) else null
        ) else null
        val ctx = context ?: this.context
        if (ctx is Activity && (ctx.isDestroyed || ctx.isFinishing)) return
        val request = Glide.with(ctx).load(imageUrl).circleCrop()
        if (!smallImageUrl.isNullOrEmpty() && smallImageUrl != imageUrl) {
            request.thumbnail(Glide.with(ctx).load(smallImageUrl).circleCrop())
        }
        request.into(imageView)
    }

    fun setDpWithInitials(context: Context?, name: String?, colorCode: String?, textColorCode: String?) {
        imageView.visibility = GONE
        initialsView.visibility = VISIBLE
        initialsView.text = initials(name)
        initialsView.setTextColor(parse(textColorCode, Color.WHITE))
        initialsView.background = circle(parse(colorCode, BEColorType.parsedColor(BEColorType.PRIMARY_MAIN.value)), null)
        post { initialsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minOf(width, height) * 0.4f) }
    }

    private fun initials(name: String?): String =
        name.orEmpty().trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
            .joinToString("") { it.first().uppercase() }

    private fun parse(code: String?, fallback: Int): Int = try {
        if (code.isNullOrEmpty()) fallback else Color.parseColor(if (code.startsWith("#")) code else "#$code")
    } catch (e: IllegalArgumentException) {
        fallback
    }

    private fun circle(fill: Int, stroke: Int?) = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(fill)
        stroke?.let { setStroke((2 * resources.displayMetrics.density).toInt(), it) }
    }
}
