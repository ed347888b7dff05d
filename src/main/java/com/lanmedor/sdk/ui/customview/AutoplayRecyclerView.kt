/*
 * Wraps a RecyclerView around a VideoAutoPlayManager that initAutoplay creates, then drives that
 * manager from scrolling and from the host's lifecycle calls. The manager is told to configure
 * autoplay once, 200 ms after setup, and again each time scrolling comes to rest. The other
 * methods pass pause, resume, enable, insert and reset straight to it. Every call made before
 * initAutoplay does nothing, except that the enable flag is remembered for the manager created
 * later.
 */
package com.lanmedor.sdk.ui.customview

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.sdk.common.VideoAutoPlayManager
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.PIPPlayerModel

class AutoplayRecyclerView : RecyclerView {

    val mContext: Context
    private var autoplayManager: VideoAutoPlayManager? = null
    /**
     * Kept so that an enable state set before initAutoplay is handed to the manager when it is
     * created; the start index and seek position are not kept.
     */
    private var autoplayEnabled = true
    private var autoplayPaused = false
    fun isAutoplayPaused() = autoplayPaused
    fun setAutoplayPaused(paused: Boolean) { autoplayPaused = paused }

    constructor(mContext: Context, attrs: AttributeSet?) : super(mContext, attrs) {
        this.mContext = mContext
    }

    /**
     * Each call builds a new manager and adds one more scroll listener; earlier listeners read the
     * field, so they also drive the newest manager.
     */
    fun initAutoplay(
        playlist: ArrayList<MessageModel>,
        embedId: String = "",
        activityContext: Activity? = null,
        shouldPlayFullVideo: Boolean = false
    ) {
        autoplayManager = VideoAutoPlayManager(mContext, playlist, embedId, activityContext, shouldPlayFullVideo)
        autoplayManager?.setEnableDisableAutoplay(autoplayEnabled)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only the idle state triggers configuration, so frames during a drag or fling do
                // not.
                if (newState == SCROLL_STATE_IDLE) {
                    autoplayManager?.configureAutoplay(this@AutoplayRecyclerView)
                }
            }
        })
        // Configure autoplay after a short delay
        Handler(Looper.getMainLooper()).postDelayed(
            {
                this.autoplayManager?.configureAutoplay(this)
            }, 200
        )
    }

    fun insertMessages(playlist: ArrayList<MessageModel>) {
        autoplayManager?.insertIntoPlaylist(playlist)
    }

    fun resumeAutoplay() {
        // Deferred with post so it runs after work already queued on this view; with no active
        // player there is nothing to resume, so autoplay is configured from scratch instead.
        post {
            if (autoplayManager?.activePlayer == null) {
                autoplayManager?.configureAutoplay(this@AutoplayRecyclerView)
            } else {
                autoplayManager?.resume()
            }
        }
    }

    fun pauseAutoplay() {
        autoplayManager?.pause()
    }

    fun setEnableDisableAutoplay(enable: Boolean, startVideoIndex: Int = -1, startSeekPosition: Long = 0) {
        autoplayEnabled = enable
        autoplayManager?.setEnableDisableAutoplay(enable, startVideoIndex, startSeekPosition)
    }

    fun releaseAutoplay() {
        autoplayManager?.reset()
    }

    val activePIPModelForPlayer: PIPPlayerModel?
        get() = autoplayManager?.activePIPModelForPlayer

    val lastActivePlayer: Player?
        get() = autoplayManager?.activePlayer
}
