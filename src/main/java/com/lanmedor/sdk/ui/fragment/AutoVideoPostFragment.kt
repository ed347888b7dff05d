package com.lanmedor.sdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanmedor.sdk.ui.activity.CameraNewActivity

/**
 * AI video post screen of CameraNewActivity (PostToFragment opens it with "videoDuration"): shows
 * the loop the video goes to and the requested length. Generating the video is beyond this code.
 */
class AutoVideoPostFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val loopName = (activity as? CameraNewActivity)?.loopName ?: ""
        val seconds = arguments?.getInt("videoDuration") ?: 0
        return TextView(requireContext()).apply { text = "$loopName ($seconds s)" }
    }
}
