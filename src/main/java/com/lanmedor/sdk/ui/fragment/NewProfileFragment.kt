package com.lanmedor.sdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lanmedor.sdk.R

/**
 * Profile page of a user (or brand), with the profile's name for its header: its content is the profile's video feed, FeedProfileFragment,
 * in R.id.child_fragment_container, where profiles opened from that feed are pushed too.
 */
class NewProfileFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_new_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            val args = requireArguments()
            val feed = FeedProfileFragment.newInstance(
                "", args.getString("userName") ?: "", args.getString("userId") ?: "", false,
                args.getInt("viewType"), args.getBoolean("isBrand")
            )
            childFragmentManager.beginTransaction().add(R.id.child_fragment_container, feed, "feed").commit()
        }
    }

    companion object {
        fun newInstance(isBrand: Boolean, userId: String?, viewType: Int, userName: String? = null): NewProfileFragment {
            return NewProfileFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isBrand", isBrand)
                    putString("userId", userId)
                    putInt("viewType", viewType)
                    putString("userName", userName)
                }
            }
        }
    }
}
