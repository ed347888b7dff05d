/*
 * Holds the state of one embed: ids, SSO flag, contextual parameters, API and embed status, paging
 * session, loaded feed items, and the attached service and feed view model.
 */
package com.lanmedor.sdk.data.model

import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.EmbedManager
import com.lanmedor.sdk.data.viewmodel.FeedViewModel

class EmbedViewModel {
    var embedId = ""
    var isSSOLoginDone: Boolean = false
    var contextualParams: HashMap<String, Any>? = null
    var embedModel: EmbedModel? = null
    var uniqueId: String = ""
    var expireMillis: Long = 0
    var apiStatus =
        EmbedManager.APIStatus.NONE
    var pageSession: String? = null
    var isEndOfResults = false
    var apiService: BaseAPIService? = null
    var embedStatus = EmbedManager.EmbedStatus.NONE
    var feedItems: ArrayList<ExploreViewModel<*>> = ArrayList()

    @JvmField
    var feedViewModel: FeedViewModel? = null
    var embedInterface: EmbedInterface? = null


    /**
     * Empties the items, cancels any pending call, sets both statuses to NONE and resets the feed
     * view model; pageSession and isEndOfResults are left as they are.
     */
    fun resetEmbedFeeds() {
        feedItems.clear()
        apiService?.cancelCall()
        embedStatus = EmbedManager.EmbedStatus.NONE
        apiStatus = EmbedManager.APIStatus.NONE
        feedViewModel?.reset()

    }


    /**
     * Sets sparked to false only on the last message of each loop in the feed.
     */
    fun resetSparks() {
        try {
            for (model in feedItems) {
                // Items whose obj is not a LoopsModel are skipped.
                val loopsModel: LoopsModel = model.obj as? LoopsModel ?: continue
                var messengerModel: MessageModel? = null
                if (loopsModel.messages != null)
                    messengerModel =
                        loopsModel.messages?.lastOrNull()
                // Null or empty messages make lastOrNull return null, so that loop is skipped.
                if (messengerModel == null) continue
                messengerModel.sparked = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
