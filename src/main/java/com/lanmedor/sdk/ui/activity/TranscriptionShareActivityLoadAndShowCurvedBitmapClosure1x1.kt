/*
 * Downloads the message thumbnail, rounds its corners and shows it in the card's thumbnail view.
 * On an I/O failure it falls back to the shared thumbnail loader. It runs as a suspend lambda: the
 * network read uses the caller's dispatcher, and only the view updates switch to Dispatchers.Main.
 * The decoded bitmap is written into the AtomicReference that the caller passed in.
 */
package com.lanmedor.sdk.ui.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.databinding.IncludeTranscriptionTypeCardBinding
import com.bumptech.glide.Glide
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TranscriptionShareActivityLoadAndShowCurvedBitmapClosure1x1(
    private val activity: TranscriptionShareActivity,
    private val curvedBitmap: AtomicReference<Bitmap?>,
    private val binding: IncludeTranscriptionTypeCardBinding
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A null thumbnail URL becomes an empty string. URL("") then throws
            // MalformedURLException, which is an IOException, so the fallback branch below handles
            // it.
            val url = URL(activity.message?.thumbnailUrl ?: "")
            val connection = url.openConnection()
            try {
                // use closes the stream, and the finally block disconnects HTTP connections even
                // when decoding throws.
                connection.getInputStream().use { inputStream ->
                    curvedBitmap.set(BitmapFactory.decodeStream(inputStream))
                }
            } finally {
                (connection as? HttpURLConnection)?.disconnect()
            }
            val updatedBitmap: Bitmap? = Utility.getRoundedCornerBitmap(
                activity, curvedBitmap.get(), 0, 8, 0
            )
            withContext(Dispatchers.Main) {
                Glide.with(activity).asBitmap().placeholder(R.color.tertiary200).load(updatedBitmap)
                    .into(binding.ivThumbnail)
            }
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                Utility.displayVideoThumb(activity, activity.message?.thumbnailUrl ?: "", binding.ivThumbnail)
                e.printStackTrace()
            }
        }
    }
}
