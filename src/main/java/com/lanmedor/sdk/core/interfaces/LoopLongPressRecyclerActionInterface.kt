/*
 * Callbacks for long-press actions on a loop: toggling the pin or sharing.
 */
package com.lanmedor.sdk.core.interfaces

interface LoopLongPressRecyclerActionInterface {
    fun onPin(isPin: Boolean)
    fun onShare()
}
