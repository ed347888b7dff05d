/*
 * Reads two integer enum attributes from the CustomCircularProgressIndicator styleable and turns
 * each into a color through BEColorType.parsedColor, one for the indicator and one for the track.
 * The two attribute-aware constructors have identical bodies, while the context-only constructor
 * applies no BE colors and keeps the Material defaults.
 */
package com.lanmedor.sdk.ui.customview

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.enums.BEColorType
import com.google.android.material.progressindicator.CircularProgressIndicator

// Circular progress indicator whose indicator and track colors come from BE color type attributes.
class CustomCircularProgressIndicator : CircularProgressIndicator {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val styledAttributes: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.CustomCircularProgressIndicator)
        // A missing attribute yields -1, which is still passed to parsedColor; both setters are
        // always called, so whatever color -1 maps to replaces the default.
        val indicatorColorType: Int = styledAttributes.getInt(
            R.styleable.CustomCircularProgressIndicator_BEBgColorType,
            -1
        )
        val hintColorType: Int = styledAttributes.getInt(
            R.styleable.CustomCircularProgressIndicator_BEHintColorType,
            -1
        )
        setIndicatorColor(BEColorType.parsedColor(indicatorColorType))
        setTrackColor(BEColorType.parsedColor(hintColorType))
        // Recycled only after both values are read, since a TypedArray must not be used
        // afterwards.
        styledAttributes.recycle()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Same reading as the two-argument constructor; defStyleAttr goes only to the superclass,
        // not to this styleable lookup.
        val styledAttributes: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.CustomCircularProgressIndicator)
        val indicatorColorType: Int = styledAttributes.getInt(
            R.styleable.CustomCircularProgressIndicator_BEBgColorType,
            -1
        )
        val hintColorType: Int = styledAttributes.getInt(
            R.styleable.CustomCircularProgressIndicator_BEHintColorType,
            -1
        )
        setIndicatorColor(BEColorType.parsedColor(indicatorColorType))
        setTrackColor(BEColorType.parsedColor(hintColorType))
        styledAttributes.recycle()
    }
}
