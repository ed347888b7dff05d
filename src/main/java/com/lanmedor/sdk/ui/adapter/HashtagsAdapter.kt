/*
 * Shows a list of hashtag strings as clickable rows. The click listener is attached once when each
 * row is created. Binding stores the current hashtag in the view's tag, and a click reads it back
 * from there and passes it to the HashtagListener.
 */
package com.lanmedor.sdk.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.interfaces.HashtagListener

/**
 * The RecyclerView adapter used to display a list of hashtags
 */
class HashtagsAdapter(private val hashtagList: List<String>, private val hashTagListener: HashtagListener) :
    RecyclerView.Adapter<HashtagsAdapter.HashtagsViewHolder>() {
    override fun getItemCount(): Int {
        return hashtagList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HashtagsViewHolder {
        val holder = HashtagsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_hashtag_layout, parent, false))
        return holder
    }

    override fun onBindViewHolder(holder: HashtagsViewHolder, position: Int) {
        val hashtag = hashtagList[position]
        holder.tvHashtag?.setText(hashtag)
        // The tag must be set on every bind, because a recycled row keeps its listener and would
        // otherwise report the hashtag it showed before.
        holder.tvHashtag?.tag = hashtag
    }

    inner class HashtagsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvHashtag: TextView?

        init {
            // If the layout has no tvHashtag view, the row shows nothing and cannot be clicked,
            // because every later access uses safe calls.
            tvHashtag = itemView.findViewById<TextView?>(R.id.tvHashtag)
            tvHashtag?.setOnClickListener { view: View ->
                val hashtag = view.tag as String
                hashTagListener.onHashTagSelected(hashtag)
            }
        }
    }
}
