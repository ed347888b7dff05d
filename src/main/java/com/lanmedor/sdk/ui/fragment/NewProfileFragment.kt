package com.lanmedor.sdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.lanmedor.sdk.R

/**
 * Profile page of a user (or brand): its content is the profile's video feed, FeedProfileFragment,
 * in R.id.child_fragment_container, where profiles opened from that feed are pushed too.
 */
class NewProfileFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(requireContext()).apply { id = R.id.child_fragment_container }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            val args = requireArguments()
            val feed = FeedProfileFragment.newInstance(
                "", "", args.getString("userId") ?: "", false,
                args.getInt("viewType"), args.getBoolean("isBrand")
            )
            childFragmentManager.beginTransaction().add(R.id.child_fragment_container, feed, "feed").commit()
        }
    }

    companion object {
        fun newInstance(isBrand: Boolean, userId: String?, viewType: Int): NewProfileFragment {
            return NewProfileFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isBrand", isBrand)
                    putString("userId", userId)
                    putInt("viewType", viewType)
                }
            }
        }
    }
}
