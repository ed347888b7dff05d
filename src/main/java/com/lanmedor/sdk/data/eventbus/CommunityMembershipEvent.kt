package com.lanmedor.sdk.data.eventbus

import com.lanmedor.sdk.data.model.CommunityModel

/**
 * This event fires when the user joins or leaves a community on the following screens
 * GenuinSDK InfoScreen and ChatScreen, while exploring a community and the Feed screen
 */
class CommunityMembershipEvent {
  var communityModel: CommunityModel? = null
  var isJoined = false
}
