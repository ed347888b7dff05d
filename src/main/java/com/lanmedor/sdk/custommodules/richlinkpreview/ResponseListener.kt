package com.lanmedor.sdk.custommodules.richlinkpreview

/** Result of a rich link preview fetch. */
interface ResponseListener {
    fun onData(metaData: MetaData)
    fun onError(e: Exception)
}
