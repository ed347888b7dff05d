/*
 * Callbacks a loops list raises: loop or thumbnail-stack clicks, create, peek and pop.
 */
package com.lanmedor.sdk.core.interfaces

import com.lanmedor.sdk.data.model.LoopsModel

interface LoopsAdapterListener {
    fun onLoopClicked(loopsModel: LoopsModel)
    fun onThumbnailStackClicked(loopsModel: LoopsModel)
    fun onCreateLoopClicked()
    fun onPop()
    fun onPeek()
}
