package com.lanmedor.sdk.data.viewmodel

import com.lanmedor.sdk.data.model.BrandModel

/** Cache of the brands the user can switch between (brand switcher). */
class BrandListManager private constructor() {
    val brandList = ArrayList<BrandModel>()

    /** A brand the user just joined that the cache doesn't hold makes the cache stale: drop it. */
    fun clearBrandListIfNewBrandNotFound(brandId: Int) {
        if (brandList.none { it.brandId == brandId }) {
            brandList.clear()
        }
    }

    fun reset() {
        brandList.clear()
    }

    companion object {
        @JvmStatic
        val instance: BrandListManager? by lazy { BrandListManager() }
    }
}
