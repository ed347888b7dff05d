package com.lanmedor.sdk.core.interfaces

import com.lanmedor.sdk.data.model.CommunityModel

/**
 * Clicks in a community suggestion list.
 */
interface CommunityAdapterListener {
    fun onRoleClicked(communityModel: CommunityModel)
    fun onCommunityClicked(communityModel: CommunityModel)
    fun onCreateCommunityClicked()
}
