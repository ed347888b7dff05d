package com.lanmedor.sdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService

/**
 * Common part of the tab pages of LoopDetailsFragment (posts, collaborators, requests): the loop's
 * chat id, a loading indicator ("shimmer") and a list of text rows loaded from the loop details.
 */
abstract class LoopTabFragment : Fragment() {
    protected var loopChatId: String = ""
    var isDataLoaded = false
        protected set
    protected var rows: List<String> = emptyList()
    private var shimmer: ProgressBar? = null
    private var list: LinearLayout? = null
    private var apiService: BaseAPIService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loopChatId = arguments?.getString("chatId") ?: loopChatId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_loop_tab, container, false)
        shimmer = view.findViewById(R.id.pbLoopTabShimmer)
        list = view.findViewById(R.id.llLoopTabRows)
        return view
    }

    override fun onDestroyView() {
        shimmer = null
        list = null
        super.onDestroyView()
    }

    fun setChatId(chatId: String) {
        loopChatId = chatId
    }

    protected fun showShimmer(show: Boolean) {
        shimmer?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** The rows shown: the loaded ones. */
    protected open fun displayRows(): List<String> = rows

    /** Shows the rows. */
    fun setAdapter() {
        val list = list ?: return
        list.removeAllViews()
        displayRows().forEachIndexed { index, row ->
            val view = LayoutInflater.from(list.context).inflate(R.layout.row_loop_tab, list, false) as TextView
            view.text = row
            list.addView(view)
            bindRow(view, index)
        }
    }

    /** A tab's own handling of its row [index] of [displayRows]. */
    protected open fun bindRow(row: View, index: Int) {}

    /** Rows of this tab from the loop's details. */
    protected abstract fun rowsOf(loop: LoopsModel): List<String>

    /** GET_DATA "conversation/details" of the loop; fills the rows on success. */
    protected fun loadLoopDetails(showProgress: Boolean, withMembers: Boolean) {
        if (loopChatId.isEmpty()) return
        val params = HashMap<String, Any?>()
        params["chat_id"] = loopChatId
        if (withMembers) params["get_mini_members_list"] = "true"
        if (showProgress) showShimmer(true)
        apiService?.cancelCall()
        apiService = BaseAPIService(context, "conversation/details", true, params, object : ResponseListener {
            override fun onSuccess(response: String) {
                showShimmer(false)
                rows = rowsOf(Gson().fromJson(response, LoopsModel::class.java))
                isDataLoaded = true
                setAdapter()
            }

            override fun onFailure(error: String) {
                showShimmer(false)
            }
        }, "GET_DATA", false)
    }
}
