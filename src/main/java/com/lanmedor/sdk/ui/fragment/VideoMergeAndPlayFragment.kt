package com.lanmedor.sdk.ui.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.ShareLinkManager
import com.lanmedor.sdk.data.model.VideoFileModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.activity.CameraNewActivity

/**
 * Plays the merged recording (argument "path") in CameraNewActivity before posting (layout
 * fragment_video_merge_and_play), with the shared-link card (a bitmap the SharedLink* listeners
 * render) laid over the video. A video shared from another app (the activity's sharedVideoAdded
 * still false) is added once: its frame is loaded, and the card of the link it came from is made.
 */
class VideoMergeAndPlayFragment : Fragment() {
    val cameraActivity: CameraNewActivity
        get() = requireActivity() as CameraNewActivity

    private var videoView: VideoView? = null
    private var overlayView: ImageView? = null
    var sharedLinkBitmap: Bitmap? = null
        private set
    /** The video shared into the app, with its frame once loaded. */
    var sharedVideo: VideoFileModel? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_video_merge_and_play, container, false)
        videoView = root.findViewById(R.id.videoView)
        overlayView = root.findViewById(R.id.ivSharedLinkOverlay)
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
        if (!cameraActivity.intent.getBooleanExtra("sharedVideoAdded", true)) addSharedVideo(view, path)
        setVideoPlay()
    }

    private fun addSharedVideo(view: View, path: String?) {
        cameraActivity.intent.putExtra("sharedVideoAdded", true)
        sharedVideo = VideoFileModel().also { Glide.with(this).asBitmap().load(path).into(VideoMergeAndPlayFragmentAddSharedVideoClosure(it)) }
        if (ShareLinkManager.sharedUrl.isNotEmpty()) {
            BaseAPIService.showProgressDialog(cameraActivity)
            cameraActivity.getSharedUrlMetaData(VideoMergeAndPlayFragmentShowSharedRichLinkPreviewClosure(view, this), VideoMergeAndPlayFragmentShowSharedRichLinkPreviewClosure2)
        }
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
