/*
 * Keeps one floating player at a time in shared state. setup records the video model and the
 * carousel to notify. showMiniView builds a muted, looping ExoPlayer in a small view on the
 * activity's content root. dismissPIP releases the player, saves where it stopped and tells the
 * carousel. setup must come before showMiniView, which otherwise returns without showing anything.
 */
package com.lanmedor.sdk.common

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.lanmedor.sdk.data.model.EmbedViewModel
import com.lanmedor.sdk.data.model.PIPPlayerModel
import com.lanmedor.sdk.data.viewmodel.EmbedManager
import java.lang.ref.WeakReference

/**
 * Floating mini player: when a carousel embed is minimised, its current video keeps playing in a
 * small draggable window over the host app. Tapping it opens the feed at that video; the close
 * button (or [dismissPIP]) removes it and hands the position back to the carousel.
 */
object MiniViewManager {

    var activePIPPlayerModel: PIPPlayerModel? = null
        private set
    var dismissMiniView: (() -> Unit)? = null
        private set

    /**
     * Held weakly so this singleton does not keep a destroyed carousel or window view alive.
     */
    private var host: WeakReference<MiniViewInterface>? = null
    private var miniView: WeakReference<View>? = null
    private var player: ExoPlayer? = null
    private var lastInteractedEmbed: EmbedViewModel? = null

    /**
     * Active means the window is still attached; a collected or removed view counts as inactive.
     */
    fun isActive(): Boolean = miniView?.get()?.parent != null

    /** The mini player exists only for embeds configured as floating views. */
    fun isMiniPlayerAvailable(embedId: String?, uniqueId: String?): Boolean =
        EmbedManager.instance?.getViewModelBaseOnEmbedId(embedId ?: "", uniqueId ?: "")
            ?.embedModel?.customization?.isFloatingView == true

    fun setup(pipPlayerModel: PIPPlayerModel, carouselEmbedView: MiniViewInterface) {
        activePIPPlayerModel = pipPlayerModel
        host = WeakReference(carouselEmbedView)
        // Exposes dismissal as a lambda, which dismissPIP sets back to null.
        dismissMiniView = { dismissPIP() }
    }

    fun updateLastInteractedEmbed(embedViewModel: EmbedViewModel?) {
        lastInteractedEmbed = embedViewModel
    }

    @SuppressLint("ClickableViewAccessibility")
    fun showMiniView(activity: Activity) {
        val model = activePIPPlayerModel ?: return
        // A second call while a window is showing adds nothing.
        if (isActive()) return
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val width = Utility.dpToPx(120f, activity).toInt()
        // Portrait 9:16 box: at density 2, 120dp is 240px wide and 240*16/9 = 426px tall after
        // integer division.
        val height = width * 16 / 9
        val margin = Utility.dpToPx(16f, activity).toInt()
        val exoPlayer = ExoPlayer.Builder(activity).build().apply {
            // Starts at the model's seek position, repeats the single item and plays without
            // sound.
            setMediaItem(model.mediaItem, model.mediaSeekPosition)
            repeatMode = Player.REPEAT_MODE_ONE
            volume = 0f
            prepare()
            playWhenReady = true
        }
        player = exoPlayer
        val container = FrameLayout(activity).apply { setBackgroundColor(Color.BLACK); elevation = margin.toFloat() }
        container.addView(PlayerView(activity).apply { useController = false; this.player = exoPlayer })
        val size = Utility.dpToPx(24f, activity).toInt()
        container.addView(ImageView(activity).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setOnClickListener { dismissPIP() }
        }, FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.END))
        // Drag to move; a touch without movement opens the feed at the playing video
        var downX = 0f
        var downY = 0f
        var moved = false
        container.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                // Remembers the finger's offset inside the view, so a drag moves the window
                // without jumping its corner to the finger.
                MotionEvent.ACTION_DOWN -> { downX = event.rawX - v.x; downY = event.rawY - v.y; moved = false }
                MotionEvent.ACTION_MOVE -> {
                    v.x = event.rawX - downX
                    v.y = event.rawY - downY
                    moved = true
                }
                // Any move event marks the gesture as a drag, so only a touch with no ACTION_MOVE
                // at all opens the feed.
                MotionEvent.ACTION_UP -> if (!moved) {
                    val position = activePIPPlayerModel?.videoPos ?: 0
                    // The listener is read before dismissPIP, because dismissPIP clears host.
                    val listener = host?.get()
                    dismissPIP()
                    listener?.shouldOpenFeed(position)
                }
            }
            // Returning true keeps the rest of the gesture coming to this listener after
            // ACTION_DOWN.
            true
        }
        root.addView(container, FrameLayout.LayoutParams(width, height, Gravity.BOTTOM or Gravity.END).apply {
            setMargins(margin, margin, margin, margin)
        })
        miniView = WeakReference(container)
    }

    /** Removes the mini player and gives its playback position back to the carousel. */
    fun dismissPIP() {
        val view = miniView?.get()
        // The position where playback stopped is copied into the model before release, so a later
        // showMiniView resumes there.
        player?.let { p ->
            activePIPPlayerModel = activePIPPlayerModel?.copy(mediaSeekPosition = p.currentPosition)
            p.release()
        }
        player = null
        (view?.parent as? ViewGroup)?.removeView(view)
        miniView = null
        dismissMiniView = null
        val listener = host?.get()
        host = null
        // The carousel is told only when this call still had the window's view; a repeat call
        // finds none and notifies nobody.
        if (view != null) listener?.onMiniViewDismiss()
    }
}
