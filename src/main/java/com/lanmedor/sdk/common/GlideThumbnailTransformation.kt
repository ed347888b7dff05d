/*
 * Crops the seek-preview frame for a playback position out of a video's sprite sheet. The sheet is
 * a grid of portrait (9:16) frames, COLUMNS per row, one frame per second of video, row by row;
 * positions past the last frame show the last one.
 */
package com.lanmedor.sdk.common

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

class GlideThumbnailTransformation(position: Long) : BitmapTransformation() {
    private val frame = (position / FRAME_INTERVAL_MS).toInt().coerceAtLeast(0)

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val frameWidth = toTransform.width / COLUMNS
        val frameHeight = minOf(frameWidth * 16 / 9, toTransform.height)
        if (frameWidth <= 0 || frameHeight <= 0) return toTransform
        val rows = maxOf(toTransform.height / frameHeight, 1)
        val index = minOf(frame, COLUMNS * rows - 1)
        val x = (index % COLUMNS) * frameWidth
        val y = (index / COLUMNS) * frameHeight
        return Bitmap.createBitmap(toTransform, x, y, frameWidth, frameHeight)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID)
        messageDigest.update(ByteBuffer.allocate(4).putInt(frame).array())
    }

    override fun equals(other: Any?): Boolean = other is GlideThumbnailTransformation && other.frame == frame

    override fun hashCode(): Int = ID_STRING.hashCode() * 31 + frame

    private companion object {
        const val COLUMNS = 10
        const val FRAME_INTERVAL_MS = 1000L
        const val ID_STRING = "com.lanmedor.sdk.common.GlideThumbnailTransformation"
        val ID = ID_STRING.toByteArray()
    }
}
