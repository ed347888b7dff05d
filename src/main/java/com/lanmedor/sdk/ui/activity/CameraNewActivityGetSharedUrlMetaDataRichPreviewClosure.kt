/*
 * Adapts ResponseListener to two lambdas, passing fetched MetaData to onSuccess and any Exception
 * to onFailure unchanged, without switching threads or keeping state.
 */
package com.lanmedor.sdk.ui.activity

import com.lanmedor.sdk.custommodules.richlinkpreview.MetaData
import com.lanmedor.sdk.custommodules.richlinkpreview.ResponseListener

class CameraNewActivityGetSharedUrlMetaDataRichPreviewClosure(private val onSuccess: (MetaData) -> Unit, private val onFailure: (Exception) -> Unit) : ResponseListener {
    override fun onData(metaData: MetaData) {
        onSuccess(metaData)
    }

    override fun onError(e: Exception) {
        onFailure(e)
    }
}
