package com.lanmedor.sdk.data.eventbus

/**
 * This event fires when the user pin or un-pin a loop on the following screens
 * GenuinSDK CommunityHomeScreen, ChatScreen, ProfileScreen, LoopProfileScreen & LoopsScreen
 *
 */
class LoopPinUnpinEvent {
  var chatId: String = ""
  var communityId: String = ""
  var isPin = false
}
