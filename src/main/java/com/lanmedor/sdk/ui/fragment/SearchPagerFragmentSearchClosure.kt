/*
 * Parses the loops array of a search response into LoopsModel objects and passes them to the
 * results tab, which it finds by its tag.
 */
package com.lanmedor.sdk.ui.fragment

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.LoopsModel
import org.json.JSONObject

/** GET "search/loops" of [SearchPagerFragment]: the loops found go to its loops tab (SearchLoopsFragment). */
class SearchPagerFragmentSearchClosure(private val fragment: SearchPagerFragment) : ResponseListener {
    override fun onSuccess(response: String) {
        // Stops once the fragment is no longer added, before its child fragment manager or
        // activity is used.
        if (!fragment.isAdded) return
        try {
            // A missing data object throws and is only logged. A missing loops array gives an
            // empty list.
            val loops = JSONObject(response).getJSONObject("data").optJSONArray("loops")
            val list: ArrayList<LoopsModel> = Gson().fromJson(loops?.toString() ?: "[]", object : TypeToken<ArrayList<LoopsModel>>() {}.type)
            val tab = fragment.childFragmentManager.findFragmentByTag("loops") as? SearchLoopsFragment
            // The tab is filled only once its binding exists; results that arrive before then are
            // dropped.
            if (tab?.binding != null) tab.setAdapter(list)
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    override fun onFailure(error: String) {
        if (fragment.isAdded) Utility.showToast(fragment.activity, error)
    }
}
