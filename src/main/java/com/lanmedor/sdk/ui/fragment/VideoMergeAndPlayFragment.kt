package com.lanmedor.sdk.ui.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.lanmedor.sdk.ui.activity.CameraNewActivity

/**
 * Plays the merged recording (argument "path") in CameraNewActivity before posting, with the
 * shared-link card (a bitmap the SharedLink* listeners render) laid over the video.
 */
class VideoMergeAndPlayFragment : Fragment() {
    val cameraActivity: CameraNewActivity
        get() = requireActivity() as CameraNewActivity

    private var videoView: VideoView? = null
    private var overlayView: ImageView? = null
    var sharedLinkBitmap: Bitmap? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(requireContext())
        videoView = VideoView(requireContext()).also { root.addView(it) }
        overlayView = ImageView(requireContext()).apply { visibility = View.GONE }.also { root.addView(it) }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val path = arguments?.getString("path")
        if (!path.isNullOrEmpty()) {
            videoView?.setVideoPath(path)
            videoView?.setOnPreparedListener { it.isLooping = true }
        }
        sharedLinkBitmap?.let { addSharedLinkBitmap(it) }
        setVideoPlay()
    }

    override fun onPause() {
        videoView?.pause()
        super.onPause()
    }

    /** Starts (or resumes) the playback, e.g. when the screen on top of it is popped. */
    fun setVideoPlay() {
        if (!arguments?.getString("path").isNullOrEmpty()) videoView?.start()
    }

    /** Keeps the rendered shared-link card and shows it over the video. */
    fun addSharedLinkBitmap(bitmap: Bitmap?) {
        if (bitmap == null) return
        sharedLinkBitmap = bitmap
        overlayView?.setImageBitmap(bitmap)
        overlayView?.visibility = View.VISIBLE
    }
}
