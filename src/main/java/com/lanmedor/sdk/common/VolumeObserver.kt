/*
 * Reports changes to the music stream volume: each onChange reads the current level and invokes
 * the callback only when it differs from the last stored level.
 */
package com.lanmedor.sdk.common

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler

class VolumeObserver(context: Context, handler: Handler, onVolumeChange: (Int) -> Unit) :
    ContentObserver(handler) {
    private val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var lastVolume: Int = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    private var volumeChangeListener: ((Int) -> Unit)? = onVolumeChange

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        val currentVolume: Int = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        if (lastVolume != currentVolume) {
            volumeChangeListener?.invoke(currentVolume)

            // This is stored even after cancel() clears the listener, so later changes are still
            // measured against the newest level; for example, 5 followed by 5 reports nothing.
            lastVolume = currentVolume
        }
    }

    fun cancel() {
        this.volumeChangeListener = null
    }
}
