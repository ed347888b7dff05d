package com.lanmedor.sdk.ui.adapter

/** Callbacks of SliderLoopSuggestionRecyclerAdapter: its join/subscribe buttons and their API results. */
interface ButtonClickListener {
    fun onRequestToJoin(position: Int)
    fun onSubscribe(position: Int, isSubscribed: Boolean)
    fun onRequestAPIComplete(isSuccess: Boolean)
    fun onSubscribeAPIComplete(isSuccess: Boolean)
}
