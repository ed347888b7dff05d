package com.lanmedor.sdk.data.eventbus

/** Fires when a post of a loop was pinned to or unpinned from the loop. */
class LoopVideoPinUnpinEvent {
  var chatId: String = ""
}
