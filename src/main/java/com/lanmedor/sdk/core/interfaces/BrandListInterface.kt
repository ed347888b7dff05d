package com.lanmedor.sdk.core.interfaces

import com.lanmedor.sdk.data.model.BrandModel

/**
 * FeedViewModel tells the feed that the brand list of the feed menu is loaded.
 */
interface BrandListInterface {
    fun onBrandsLoaded(brandList: ArrayList<BrandModel>)
}
