/*
 * Suggested loops at the end of the feed, one card per page: the loop's name, its community and
 * up to [maxThumbnails] thumbnails of its latest videos. The button subscribes to (or unsubscribes
 * from) a loop the user may view, or asks to join one they may not; the choice goes to the listener
 * at once, and the result of the POST (conversation/subscription or
 * conversation/participation_request) to onSubscribeAPIComplete / onRequestAPIComplete.
 */
package com.lanmedor.sdk.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import org.json.JSONObject

class SliderLoopSuggestionRecyclerAdapter(
    private val activity: Activity,
    private val loops: ArrayList<LoopsModel>,
    private val maxThumbnails: Int,
    private val listener: ButtonClickListener
) : RecyclerView.Adapter<SuggestionCardViewHolder>() {
    /**
     * Chat ids of join requests sent from this adapter instance. They keep a card labelled
     * Requested across rebinds and block repeat requests. The set starts empty for each new
     * adapter.
     */
    private val requestedChatIds = HashSet<String>()

    override fun getItemCount(): Int = loops.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionCardViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_suggestion_card, parent, false)
        // Each card fills the pager's height.
        view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        return SuggestionCardViewHolder(view)
    }

    override fun onBindViewHolder(holder: SuggestionCardViewHolder, position: Int) {
        val loop = loops[position]
        // Loop cards show no picture.
        holder.dp.visibility = View.GONE
        holder.title.text = loop.group?.name.orEmpty()
        holder.subtitle.text = loop.community?.name.orEmpty()
        bindThumbnails(holder.thumbnails, loop)
        val chatId = loop.chatId.orEmpty()
        holder.action.setText(
            when {
                // The label is chosen in this order. A loop the user may not view shows Request to
                // join, or Requested once asked. Otherwise the label follows isSubscriber.
                !loop.isViewAllowed -> if (chatId in requestedChatIds) R.string.suggestion_requested else R.string.suggestion_request_to_join
                loop.isSubscriber -> R.string.suggestion_subscribed
                else -> R.string.suggestion_subscribe
            }
        )
        holder.action.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            if (!loop.isViewAllowed) {
                // A second tap while a request is pending or after it succeeded does nothing, so
                // each loop is asked at most once.
                if (chatId in requestedChatIds) return@setOnClickListener
                // The id is added before the POST, so the redraw right after the tap already shows
                // Requested.
                requestedChatIds.add(chatId)
                listener.onRequestToJoin(pos)
                post("conversation/participation_request", JSONObject().put("chat_id", chatId)) {
                    if (!it) {
                        requestedChatIds.remove(chatId)
                        // On failure the label goes back to Request to join. The loop's index is
                        // looked up again because the list may have changed during the request. A
                        // loop that has since been removed gives -1 and is not redrawn.
                        val index = loops.indexOf(loop)
                        if (index >= 0) notifyItemChanged(index)
                    }
                    listener.onRequestAPIComplete(it)
                }
            } else {
                // The model is flipped at once and the card redrawn, before the server answers.
                // The result reaches the listener only through onSubscribeAPIComplete.
                val subscribe = !loop.isSubscriber
                loop.setSubscriber(subscribe)
                listener.onSubscribe(pos, subscribe)
                post("conversation/subscription", JSONObject().put("subscribe", subscribe).put("chat_id", chatId)) {
                    listener.onSubscribeAPIComplete(it)
                }
            }
            // Redraws the tapped card right away, so the new label shows before any API result
            // arrives.
            notifyItemChanged(pos)
        }
    }

    private fun bindThumbnails(container: LinearLayout, loop: LoopsModel) {
        container.removeAllViews()
        // Every thumbnail has weight 1 in the row, so they share the width equally. With
        // maxThumbnails 4 and two latest messages, each image takes half the width. With no
        // messages the row is hidden.
        val messages = loop.latestMessages.orEmpty().take(maxThumbnails)
        container.visibility = if (messages.isEmpty()) View.GONE else View.VISIBLE
        for (message in messages) {
            val image = ImageView(activity).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            // A 2dp gap follows each thumbnail, including the last one.
            params.marginEnd = (2 * activity.resources.displayMetrics.density).toInt()
            container.addView(image, params)
            if (!activity.isDestroyed) Glide.with(activity).load(message.thumbnailUrl).into(image)
        }
    }

    /**
     * Sends the JSON body as a POST to the given path. The listener's success or failure is passed
     * on as true or false.
     */
    private fun post(path: String, body: JSONObject, onComplete: (Boolean) -> Unit) {
        BaseAPIService(activity, path, Utility.getRequestBody(body.toString()), true, object : ResponseListener {
            override fun onSuccess(response: String?) = onComplete(true)
            override fun onFailure(error: String?) = onComplete(false)
        }, "POST", false)
    }
}
