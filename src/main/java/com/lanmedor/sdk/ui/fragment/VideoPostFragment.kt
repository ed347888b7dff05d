package com.lanmedor.sdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanmedor.sdk.ui.activity.CameraNewActivity

/**
 * Last step of CameraNewActivity (PostToFragment opens it with "videoSizeH", "videoSizeW",
 * "videoDuration", "compressVideoFilePath"): shows the loop and the video that will be posted.
 * The upload itself is beyond this code.
 */
class VideoPostFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = arguments ?: Bundle()
        val loopName = (activity as? CameraNewActivity)?.loopName ?: ""
        return TextView(requireContext()).apply {
            text = "$loopName\n${args.getString("compressVideoFilePath") ?: ""}\n" +
                "${args.getInt("videoSizeW")}x${args.getInt("videoSizeH")}, ${args.getInt("videoDuration")} s"
        }
    }
}
