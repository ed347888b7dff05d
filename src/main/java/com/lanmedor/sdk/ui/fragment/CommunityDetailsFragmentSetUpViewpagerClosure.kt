/*
 * Responds to tab changes on the community details tabs by loading or refreshing the child
 * fragment for the chosen position. Position 1 is members, 2 is about and 3 is requests; any other
 * position is only recolored.
 */
package com.lanmedor.sdk.ui.fragment

import com.google.android.material.tabs.TabLayout

/**
 * Tab selection listener for community details.
 */
class CommunityDetailsFragmentSetUpViewpagerClosure(
    private val fragment: CommunityDetailsFragment
) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        if (tab.position == 1 && fragment.communityMembersFragment != null) {
            // Members come from the API on the first selection; later selections only rebuild the
            // adapter.
            if (!fragment.communityMembersFragment!!.isDataLoaded) {
                fragment.communityMembersFragment!!.callApiForMembers()
            } else {
                fragment.communityMembersFragment!!.setAdapter()
            }
        } else if (tab.position == 2 && fragment.communityAboutFragment != null) {
            fragment.communityAboutFragment!!.setAboutScreenData()
        } else if (tab.position == 3) {
            // Requests load once, and after that selecting the tab only changes its color.
            if (fragment.communityRequestsFragment != null && !fragment.communityRequestsFragment!!.isDataLoaded) {
                fragment.communityRequestsFragment!!.callApiForRequests()
            }
        }
        fragment.binding.tabLayout.updateTabColor(tab, true)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        fragment.binding.tabLayout.updateTabColor(tab, false)
    }

    /**
     * Reselecting a tab does nothing, not even a color change.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {}
}
