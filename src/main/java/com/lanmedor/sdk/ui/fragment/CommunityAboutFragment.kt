package com.lanmedor.sdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanmedor.sdk.data.model.CommunityModel

/** "About" tab of CommunityDetailsFragment: the community's handle and social links. */
class CommunityAboutFragment : Fragment() {
    var communityModel: CommunityModel? = null
    private var aboutText: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TextView(requireContext()).also { aboutText = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setAboutScreenData()
    }

    fun setAboutScreenData() {
        val model = communityModel ?: return
        aboutText?.text = listOf(model.name, model.handle, model.socialWebURL, model.redditUrl, model.discordId,
            model.twitterURL, model.linkedinURL, model.instaURL)
            .filter { !it.isNullOrEmpty() }
            .joinToString("\n")
    }
}
