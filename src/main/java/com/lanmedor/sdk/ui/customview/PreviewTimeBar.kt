/*
 * Seek bar of the feed players that shows a sprite-frame preview while scrubbing: the media3 time
 * bar of previewseekbar (served), placed where the feed adapters and item layout name it.
 */
package com.lanmedor.sdk.ui.customview

import android.content.Context
import android.util.AttributeSet
import com.github.rubensousa.previewseekbar.media3.PreviewTimeBar as MediaPreviewTimeBar

class PreviewTimeBar(context: Context, attrs: AttributeSet?) : MediaPreviewTimeBar(context, attrs)
