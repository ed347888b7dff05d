/*
 * Shows the source video's thumbnail, asks the server which loops it may go to, and lists them
 * through RepostRTAdapter. destinations, adapter, noLoops and sourceParentId are internal so the
 * two response closures can fill the list, toggle the empty view and refresh rows. A tap moves
 * that row's RepostState to REPOSTING until the repost closure sets the outcome.
 */
package com.lanmedor.sdk.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.RepostState
import com.lanmedor.sdk.core.interfaces.RepostAdapterListener
import com.lanmedor.sdk.data.model.RepostDestinationsModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.adapter.RepostRTAdapter
import org.json.JSONObject

/**
 * Repost of a video (extras sourceVideoId, sourceParentId, sourceThumbnail, sourceContentType):
 * the loops the user may post to (GET "loops-for-post"), each with its repost button
 * (RepostRTAdapter); a tap reposts the video there.
 */
class RepostNewActivity : AppCompatActivity(), RepostAdapterListener {
    /**
     * The adapter is given this same list, so the closures add to it and call notify rather than
     * handing over a new list.
     */
    internal val destinations = ArrayList<RepostDestinationsModel>()
    internal lateinit var adapter: RepostRTAdapter
    internal lateinit var noLoops: View
    internal var sourceParentId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repost_new)
        sourceParentId = intent.getStringExtra("sourceParentId")
        Glide.with(this).load(intent.getStringExtra("sourceThumbnail")).placeholder(R.color.tertiary200)
            .into(findViewById<ImageView>(R.id.ivSourceThumbnail))
        findViewById<View>(R.id.tvClose).setOnClickListener { finish() }
        noLoops = findViewById(R.id.tvNoLoops)
        adapter = RepostRTAdapter(this, destinations, this)
        val list = findViewById<RecyclerView>(R.id.rvRepostDestinations)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // Issued last in onCreate, after adapter and noLoops are assigned, because the
        // destinations closure reads both.
        BaseAPIService(this, "loops-for-post", null, true, RepostNewActivityCallApiForDestinationsClosure(this), "GET", false)
    }

    override fun onRepostClicked(destination: RepostDestinationsModel) {
        // Marks the row busy and redraws it right away, before the request goes out. The repost
        // closure later sets REPOSTED or NOT_REPOSTED on the same object.
        destination.repostState = RepostState.REPOSTING
        adapter.notifyItemChanged(destinations.indexOf(destination))
        val json = JSONObject()
        json.put("source_video_id", intent.getStringExtra("sourceVideoId"))
        json.put("source_parent_id", sourceParentId)
        // A missing sourceContentType extra defaults to 1.
        json.put("source_content_type", intent.getIntExtra("sourceContentType", 1))
        json.put("chat_id", destination.chatId)
        BaseAPIService(this, "conversation/video/repost", Utility.getRequestBody(json.toString()), true,
            RepostNewActivityRepostClosure(this, destination), "POST", false)
    }
}
