/*
 * Builds the search screen in code: a single-line query box above a container that holds the loops
 * results tab. The query comes from saved state or else from the activity's search_text extra. It
 * is trimmed and sent again each time the search key is pressed, and it is saved when the screen
 * is recreated. Each search fires a search/loops request whose response closure fills the tab.
 */
package com.lanmedor.sdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService

/**
 * Search screen content of SearchNewActivity: the query box (filled from the "search_text" extra)
 * above the loops results tab, SearchLoopsFragment, which reads [query] from here.
 */
class SearchPagerFragment : Fragment() {
    var query: String? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        // Saved state comes first, so a query typed before recreation wins over the launch extra.
        query = savedInstanceState?.getString("query") ?: activity?.intent?.getStringExtra("search_text")
        val queryBox = EditText(ctx).apply {
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setText(query ?: "")
            // Returning false leaves the editor action unconsumed.
            setOnEditorActionListener { v, _, _ ->
                query = v.text.toString().trim()
                search()
                false
            }
        }
        // The container takes the platform tabcontent id so the child transaction below can place
        // the tab in it.
        val results = FrameLayout(ctx).apply { id = android.R.id.tabcontent }
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(queryBox)
            addView(results, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tab is added only on first creation. After recreation the child fragment manager
        // restores it under the same "loops" tag, which the response closure looks up.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(android.R.id.tabcontent, SearchLoopsFragment(), "loops").commit()
        }
        // This runs on every view creation, so a launch query is searched at once.
        search()
    }

    /** Looks [query] up among the loops; SearchPagerFragmentSearchClosure shows what is found in the loops tab. */
    fun search() {
        val text = query?.trim().orEmpty()
        // A null or blank query sends no request.
        if (text.isEmpty()) return
        val params = hashMapOf<String, Any?>("query" to text)
        BaseAPIService(context, "search/loops", true, params, SearchPagerFragmentSearchClosure(this), "GET_DATA", false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("query", query)
    }
}
