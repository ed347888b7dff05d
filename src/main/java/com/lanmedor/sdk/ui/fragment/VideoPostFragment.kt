package com.lanmedor.sdk.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.activity.AddPostLinkActivity
import com.lanmedor.sdk.ui.activity.CameraNewActivity
import org.json.JSONObject

/**
 * Last step of CameraNewActivity (PostToFragment opens it with "videoSizeH", "videoSizeW",
 * "videoDuration", "compressVideoFilePath"): the loop the post goes to, "Add link" (AddPostLinkActivity,
 * whose link the row then shows) and Post, which sends the post with its link to the loop
 * (conversation/video) and ends the flow. Uploading the video file itself is beyond this code.
 */
class VideoPostFragment : Fragment() {
    private var link = ""
    private val linkLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            link = it.data?.getStringExtra("link").orEmpty()
            view?.findViewById<TextView>(R.id.tvAddLink)?.text = link.ifEmpty { getString(R.string.add_link) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val camera = activity as CameraNewActivity
        val root = inflater.inflate(R.layout.fragment_video_post, container, false)
        root.findViewById<TextView>(R.id.tvPostLoopName).text = camera.loopName
        root.findViewById<View>(R.id.tvAddLink).setOnClickListener {
            linkLauncher.launch(Intent(requireContext(), AddPostLinkActivity::class.java))
        }
        root.findViewById<View>(R.id.btnPost).setOnClickListener {
            val body = JSONObject().put("chat_id", camera.chatId).put("link", link)
            BaseAPIService(camera, "conversation/video", Utility.getRequestBody(body.toString()), true, object : ResponseListener {
                override fun onSuccess(response: String) = camera.onPullComplete()

                override fun onFailure(error: String) = Utility.showToast(camera, error)
            }, "POST", true)
        }
        return root
    }
}
