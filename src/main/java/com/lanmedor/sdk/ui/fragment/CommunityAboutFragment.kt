/*
 * Shows a community's details as plain text, one non-empty value per line, in a single TextView.
 * The model is assigned from outside. The text is built when the view is created or whenever
 * setAboutScreenData is called again; until then, or without a model, the layout's own text stays.
 */
package com.lanmedor.sdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanmedor.sdk.R
import com.lanmedor.sdk.data.model.CommunityModel

/** "About" tab of CommunityDetailsFragment: the community's handle, description and social links. */
class CommunityAboutFragment : Fragment() {
    var communityModel: CommunityModel? = null
    private var aboutText: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_community_about, container, false).also { aboutText = it.findViewById(R.id.tvAbout) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setAboutScreenData()
    }

    /**
     * Called before the view exists, aboutText is null and nothing changes. The model is read
     * again in onViewCreated.
     */
    fun setAboutScreenData() {
        val model = communityModel ?: return
        // The order is fixed. Null and empty values are dropped so no blank lines appear: a model
        // with name "Art", a null handle, an empty description and only a Discord id gives "Art"
        // and the id on two lines.
        aboutText?.text = listOf(model.name, model.handle, model.description, model.socialWebURL, model.redditUrl,
            model.discordId, model.twitterURL, model.linkedinURL, model.instaURL)
            .filter { !it.isNullOrEmpty() }
            .joinToString("\n")
    }
}
