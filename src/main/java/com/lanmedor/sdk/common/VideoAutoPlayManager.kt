/*
 * Plays one muted video at a time among the player views that are at least three quarters visible,
 * either in an AutoplayRecyclerView or in a list of player views supplied for nested lists.
 * configureAutoplay and configureAutoplayForNestedList rebuild currentAutoplayList from the
 * visible views. If the item already playing is still visible, it keeps playing; otherwise the
 * player is released and playback starts at the first visible item, or at an item queued by
 * setEnableDisableAutoplay. playVideoAt builds a fresh ExoPlayer for each video, and goToNextVideo
 * moves on when playback ends or, unless shouldPlayFullVideo, after a 5 second CountDownTimer. A
 * 50 ms Timer posts progress checks to the UI thread through activityContext, and reset() tears
 * down the player, both timers and the visible list.
 */
package com.lanmedor.sdk.common

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.CountDownTimer
import android.text.TextUtils
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.data.model.AutoplayModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.PIPPlayerModel
import com.lanmedor.sdk.ui.customview.AutoplayRecyclerView
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

/**
 * Positions in playlist must match the adapter positions in the "player_view_auto_play" + i view
 * tags and, for nested lists, the indices of allPlayViews, because both are used to pair a view
 * with playlist[i].
 */
@UnstableApi
class VideoAutoPlayManager(
    val context: Context,
    private val playlist: ArrayList<MessageModel> = ArrayList(),
    var embedId: String = "",
    var activityContext: Activity? = null,
    var shouldPlayFullVideo: Boolean = false
) {

    /**
     * Holds the only player; each playVideoAt call replaces it with a new ExoPlayer, and
     * releasePlayer sets it back to null.
     */
    var activePlayer: Player? = null
    /**
     * This is an index into currentAutoplayList, not into playlist. It is not reset when that list
     * is cleared, so readers check the list size first.
     */
    private var activeVideoIndex: Int = 0
    private var countDownTimer: CountDownTimer? = null
    /**
     * Snapshot of the playing item, taken before the visible list is rebuilt. It is matched with
     * contains/indexOf, so it relies on AutoplayModel's equals.
     */
    private var previousAutoplayModel: AutoplayModel? = null
    private var autoplayRecyclerView: AutoplayRecyclerView? = null
    /**
     * Ensures that only one progress Timer exists until reset() cancels it.
     */
    private var progressTimerScheduled = false
    private var progressTimer: Timer? = null
    private var playedSeconds: Int = 0
    private var startTimeMillis: Long = 0
    private var pendingSeekPosition: Long = 0L  // seek position for the pending start video
    private var timerFinishListener: FiveSecTimerFinishInterface? = null
    /**
     * Visible items in layout order, rebuilt from scratch on every configure call.
     */
    private val currentAutoplayList = ArrayList<AutoplayModel>()
    private var autoplayEnabled = true  // Track if autoplay is enabled or disabled
    /**
     * Kept parallel to playlist: allPlayViews[i] shows playlist[i].
     */
    private val allPlayViews = arrayListOf<PlayerView>()  // used for nested lists
    /**
     * Message id of the item queued by setEnableDisableAutoplay; it is consumed by the next
     * playVideoAt call.
     */
    private var pendingMessageId = ""

    /**
     * An out-of-range startIndex does nothing. Callers release the previous player first, because
     * this method always builds a new one.
     */
    private fun playVideoAt(startIndex: Int = 0) {
        var index = startIndex

        if (index < currentAutoplayList.size) {
            try {
                // Start of the time_to_start measurement used by checkVideoProgress.
                startTimeMillis = System.currentTimeMillis()
                activePlayer = ExoPlayer.Builder(context).build()
                var seekPosition = 0L
                // The queued item is found by message id, because its position in the visible list
                // differs from its playlist index. For example, if playlist item 7 is queued and
                // the visible items are 6, 7 and 8, index becomes 1 and the stored seek is
                // applied. The queue is cleared either way, so it applies only once.
                if (!TextUtils.isEmpty(pendingMessageId)) {
                    var idx = -1
                    for ((j, m) in currentAutoplayList.withIndex()) {
                        if (m.messageModel.messageId == pendingMessageId) {
                            idx = j
                            break
                        }
                    }
                    pendingMessageId = ""
                    if (idx != -1) {
                        index = idx
                        seekPosition = pendingSeekPosition
                        pendingSeekPosition = 0L
                    } else {
                        pendingSeekPosition = 0L
                    }
                }
                // HLS url with macros is used only when an embed id and an activity are present
                val mediaItem = if (!TextUtils.isEmpty(currentAutoplayList[index].messageModel.mediaUrlM3U8) && !TextUtils.isEmpty(embedId) && activityContext != null) {
                    val view: PlayerView = currentAutoplayList[index].playerView
                    Utility.fetchMacros(activityContext!!, currentAutoplayList[index].messageModel.mediaUrlM3U8, view.width, view.height)?.let { hlsUrl ->
                        MediaItem.fromUri(hlsUrl)
                    }
                } else {
                    currentAutoplayList[index].messageModel.videoURL?.let {
                        MediaItem.fromUri(it)
                    }
                }
                // If the URL is missing or fetchMacros returns null, no item is added and
                // activeVideoIndex is left unchanged.
                mediaItem?.let { mediaItem ->
                    activePlayer?.addMediaItem(mediaItem)
                    activePlayer?.prepare()
                    activePlayer?.seekTo(seekPosition)
                    // A new listener is stored for each video, and resume() reuses the latest one.
                    timerFinishListener = object : FiveSecTimerFinishInterface {
                        override fun onTimerFinish() {
                            goToNextVideo()
                        }
                    }

                    // Copied so the listener keeps pointing at this video's slot even after
                    // activeVideoIndex moves on.
                    val playIndex = index
                    activePlayer?.addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            // The size check covers a visible list that a later configure call has
                            // shrunk.
                            if (playbackState == Player.STATE_READY && currentAutoplayList.size > playIndex) {
                                try {
                                    // The view is shown only once frames are ready; the configure
                                    // methods and goToNextVideo set alpha to 0 to hide views that
                                    // are not playing.
                                    currentAutoplayList[playIndex].playerView.alpha = 1f
                                    val finishInterface = timerFinishListener
                                    // Each video gets 5 seconds from the moment it becomes ready.
                                    // A later return to STATE_READY, for example after buffering,
                                    // starts the 5 second window again.
                                    if (!shouldPlayFullVideo) {
                                        cancelCountDownTimer()
                                        countDownTimer = resetTimer(finishInterface, 5000).start()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else if (playbackState == Player.STATE_ENDED) {
                                // Completion analytics are sent only when an embed id is set.
                                if (!TextUtils.isEmpty(embedId)) {
                                    logVideoProgressEvents(true)
                                }
                                goToNextVideo()
                            } else if (playbackState == Player.STATE_IDLE) {
                                // Prepares the same item again whenever the player falls back to
                                // idle, as it does after a playback error.
                                activePlayer?.prepare()
                            }
                            super.onPlaybackStateChanged(playbackState)
                        }
                    })
                    activePlayer?.volume = 0f //mute the player

                    // Without an AutoplayRecyclerView, as with nested lists, playback starts as
                    // soon as the player is ready.
                    autoplayRecyclerView?.let {
                        activePlayer?.playWhenReady = !it.isAutoplayPaused()
                    } ?: run {
                        activePlayer?.playWhenReady = true
                    }

                    currentAutoplayList[index].playerView.player = activePlayer  // attach player to the view

                    this.activeVideoIndex = index
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns the timer without starting it; callers call start(). Only onFinish matters. The
     * callbacks run on the thread that created the timer, which must have a Looper.
     */
    private fun resetTimer(listener: FiveSecTimerFinishInterface?, durationMillis: Long): CountDownTimer {
        return object : CountDownTimer(durationMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                listener?.onTimerFinish()
            }
        }
    }

    /**
     * Wraps around with modulo: with 3 visible items and active index 2, the next index is 0. A
     * single visible item replays itself with a new player.
     */
    private fun goToNextVideo() {
        try {
            if (currentAutoplayList.size > activeVideoIndex) {
                currentAutoplayList[activeVideoIndex].playerView.alpha = 0f
            }
            // Releasing first means only one player exists while the next one is built.
            releasePlayer()
            cancelCountDownTimer()
            if (currentAutoplayList.isNotEmpty()) {
                playVideoAt((activeVideoIndex + 1) % currentAutoplayList.size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun releasePlayer() {
        // release() alone: stop()/clearMediaItems() would first report STATE_ENDED to the
        // listener, which logs progress against the already cleared autoplay list
        activePlayer?.release()
        // Setting the field to null tells the progress task and getActivePIPModelForPlayer that
        // nothing is playing.
        activePlayer = null
    }

    // Check video progress every 50ms
    private fun checkVideoProgress() {
        // Runs on the UI thread, posted by the progress Timer.
        try {
            val currentModel = currentAutoplayList[activeVideoIndex]
            // The flag is stored on the MessageModel, so "Video Started" is logged once per
            // message, even across replays with new players.
            if (!currentModel.messageModel.isEventLogged) {  // Check if already logged
                val totalDuration = (activePlayer?.duration ?: 0L) / 1000
                if ((activePlayer?.duration ?: 0L) != C.TIME_UNSET) {
                    playedSeconds = ((activePlayer?.currentPosition ?: 0L) / 1000).toInt()
                    // The position is truncated to whole seconds, so this holds between 1000 and
                    // 1999 ms, a window the 50 ms polling reliably catches. For example, if the
                    // player was created at wall time 0 and this first triggers at 1800 ms,
                    // time_to_start is 800.
                    if (playedSeconds == 1) {
                        currentModel.messageModel.isEventLogged = true  // Log Event only once
                        val timeTaken = System.currentTimeMillis() - startTimeMillis - 1000 // minus the 1 sec already played
                        val map = object : HashMap<String, Any?>() {
                            init {
                                put("content_id", currentModel.messageModel.messageId ?: "")
                                put("video_length", totalDuration.toInt())
                                put("time_to_start", timeTaken)
                                put("embed_id", embedId)
                            }
                        }
                        GenuInApplication.getInstance().sendEventLogs("Video Started", map)
                    }
                }
            }
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    // Setup autoplay logic for videos based on RecyclerView visibility - main method
    fun configureAutoplay(rv: AutoplayRecyclerView) {
        try {
            if (!autoplayEnabled) return // Exit if autoplay is disabled

            autoplayRecyclerView = rv
            if (activePlayer != null && currentAutoplayList.isNotEmpty()) {
                if (!TextUtils.isEmpty(embedId)) {
                    logVideoProgressEvents(false)
                }
                previousAutoplayModel = currentAutoplayList[activeVideoIndex]
            }
            // The task runs on the Timer thread and only posts work to the UI thread. Without
            // activityContext, no progress check runs, so "Video Started" is never logged.
            if (!progressTimerScheduled) {
                progressTimerScheduled = true
                progressTimer = Timer()
                progressTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        if (activePlayer != null && currentAutoplayList.isNotEmpty() && currentAutoplayList.size > activeVideoIndex) {
                            val activity: Activity? = activityContext
                            if (activity != null) {
                                activity.runOnUiThread { checkVideoProgress() }
                            }
                        }
                    }
                }, 0, 50)
            }
            currentAutoplayList.clear()
            // Case1: grid lists, 3/4 of the view height must be visible
            if (rv.layoutManager is GridLayoutManager) {
                val lm = rv.layoutManager as GridLayoutManager?
                val firstVisible = lm?.findFirstVisibleItemPosition() ?: 0
                // The +1 makes the exclusive until range include the last visible position.
                val lastVisible = lm?.findLastVisibleItemPosition()?.plus(1) ?: 0
                for (i in firstVisible until lastVisible) {
                    val rect = Rect()
                    val playerView: PlayerView? = rv.findViewWithTag("player_view_auto_play" + i)
                    if (playerView != null && playerView.getGlobalVisibleRect(rect)) {
                        // Integer arithmetic: a 400 px tall view needs 300 visible pixels, so 320
                        // qualifies and 280 does not.
                        val threeQuartersHeight = playerView.height * 3 / 4
                        val visibleHeight = abs(rect.top - rect.bottom)
                        if (visibleHeight >= threeQuartersHeight) {
                            try {
                                // An index outside playlist throws here; that item is skipped and
                                // the other items are kept.
                                val pair = AutoplayModel(playerView, playlist[i])
                                currentAutoplayList.add(pair)
                                // The in-view event is sent each time this method finds the item
                                // qualifying; repeats are not suppressed.
                                sendVideoInviewEvent(playlist[i])
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }

            // Case2: linear (horizontal) lists, 3/4 of the view width must be visible
            else if (rv.layoutManager is LinearLayoutManager) {
                val manager = rv.layoutManager as LinearLayoutManager?
                val first = manager?.findFirstVisibleItemPosition() ?: 0
                val last = manager?.findLastVisibleItemPosition()?.plus(1) ?: 0
                for (i in first until last) {
                    val rect = Rect()
                    val playerView: PlayerView? = rv.findViewWithTag("player_view_auto_play" + i)
                    if (playerView != null && playerView.getGlobalVisibleRect(rect)) {
                        val threeQuartersWidth = playerView.width * 3 / 4
                        val visibleWidth = abs(rect.right - rect.left)
                        if (visibleWidth >= threeQuartersWidth) {
                            try {
                                val pair = AutoplayModel(playerView, playlist[i])
                                currentAutoplayList.add(pair)
                                sendVideoInviewEvent(playlist[i])
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            if (currentAutoplayList.isNotEmpty()) {
                // If the same item is still visible, only its index is updated and the running
                // player continues without restarting.
                if (previousAutoplayModel != null && currentAutoplayList.contains(previousAutoplayModel!!)) {
                    activeVideoIndex = currentAutoplayList.indexOf(previousAutoplayModel!!)
                } else {
                    for (pair in currentAutoplayList) {
                        pair.playerView.alpha = 0f
                    }
                    releasePlayer()
                    cancelCountDownTimer()
                    playVideoAt()
                }
                previousAutoplayModel = null
            } else { // no visible player views available to autoplay
                // currentAutoplayList is empty here, so reset() hides nothing. The previous item's
                // view is therefore hidden explicitly.
                reset()
                previousAutoplayModel?.playerView?.alpha = 0f
                previousAutoplayModel = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // This method is for nested lists only
    fun configureAutoplayForNestedList() {
        try {
            if (!autoplayEnabled) {
                return
            }
            if (activePlayer != null && currentAutoplayList.isNotEmpty()) {
                previousAutoplayModel = currentAutoplayList[activeVideoIndex]
            }
            currentAutoplayList.clear()
            val rectHere = Rect()  // we check 3/4 of the view is visible on the screen if yes then add to list
            for (i in allPlayViews.indices) {
                val playerView = allPlayViews[i]
                if (playerView.getGlobalVisibleRect(rectHere)) {
                    val threeQuartersHeight = playerView.height * 3 / 4
                    val visibleHeight = abs(rectHere.top - rectHere.bottom)
                    if (visibleHeight >= threeQuartersHeight) {
                        try {
                            val pair = AutoplayModel(playerView, playlist[i])
                            currentAutoplayList.add(pair)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            if (currentAutoplayList.isNotEmpty()) {
                if (previousAutoplayModel != null && currentAutoplayList.contains(previousAutoplayModel!!)) {
                    activeVideoIndex = currentAutoplayList.indexOf(previousAutoplayModel!!)
                } else {
                    for (pair in currentAutoplayList) {
                        pair.playerView.alpha = 0f
                    }
                    releasePlayer()
                    cancelCountDownTimer()
                    playVideoAt()
                }
                previousAutoplayModel = null
                return
            }
            // no visible player views available to autoplay
            reset()
            previousAutoplayModel?.playerView?.alpha = 0f
            previousAutoplayModel = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A property named activePIPModelForPlayer would get a JVM getter that clashes with the method
     * below, so its getter is renamed to activePIPModel.
     */
    @get:JvmName("activePIPModel") val activePIPModelForPlayer: PIPPlayerModel? get() = getActivePIPModelForPlayer()
    //Get current playing video for PIP
    fun getActivePIPModelForPlayer(): PIPPlayerModel? {
        // The returned playlist index and position have the same form as the startVideoIndex and
        // startSeekPosition that setEnableDisableAutoplay accepts.
        return if (activePlayer == null || activePlayer?.currentMediaItem == null) {
            null
        } else {
            // Assumes activeVideoIndex is within currentAutoplayList whenever a player exists.
            val messageModel = currentAutoplayList[activeVideoIndex].messageModel
            val index = playlist.indexOf(messageModel)
            PIPPlayerModel(
                activePlayer!!.currentMediaItem!!,
                activePlayer?.currentPosition ?: 0L,
                messageModel.thumbnailUrl ?: "",
                index
            )
        }
    }

    /**
     * Only appends; playback changes on the next configure call.
     */
    fun insertIntoPlaylist(playlist: ArrayList<MessageModel>) {
        this.playlist.addAll(playlist)
    }

    // Adds messages together with their player views for nested lists
    fun insertPlaylistAndViews(playlist: ArrayList<MessageModel>, playViews: ArrayList<PlayerView>) {
        this.playlist.addAll(playlist)
        this.allPlayViews.addAll(playViews)
    }

    /**
     * The player and timerFinishListener are kept so resume() can continue.
     */
    fun pause() {
        cancelCountDownTimer()
        activePlayer?.playWhenReady = false
    }

    /**
     * Full teardown, including the progress Timer, which the next configureAutoplay call schedules
     * again. The pending start item and autoplayRecyclerView are kept.
     */
    fun reset() {
        for (pair in currentAutoplayList) {
            pair.playerView.alpha = 0f
        }
        currentAutoplayList.clear()
        cancelCountDownTimer()
        releasePlayer()
        progressTimer?.cancel()
        progressTimer = null
        progressTimerScheduled = false
    }

    /**
     * Restarts the 5 second window from full rather than from the time left.
     */
    fun resume() {
        if (!autoplayEnabled) {
            return
        }
        val finishInterface = timerFinishListener
        if (!shouldPlayFullVideo) {
            cancelCountDownTimer()
            countDownTimer = resetTimer(finishInterface, 5000).start()
        }
        activePlayer?.playWhenReady = true
    }

    /**
     * Disabling only makes later configure calls return early; the current player keeps its state.
     * startVideoIndex is a playlist index, stored as a message id, and it takes effect when
     * playVideoAt next runs with that message visible.
     */
    fun setEnableDisableAutoplay(enable: Boolean, startVideoIndex: Int = -1, startSeekPosition: Long = 0L) {
        autoplayEnabled = enable
        if (enable && startVideoIndex >= 0 && startVideoIndex < playlist.size) {
            pendingMessageId = playlist[startVideoIndex].messageId ?: ""
            if (!TextUtils.isEmpty(pendingMessageId)) {
                pendingSeekPosition = startSeekPosition
            }
        }
    }

    /**
     * Safe to call repeatedly; it does nothing when no timer exists.
     */
    fun cancelCountDownTimer(){
        countDownTimer?.cancel()
        countDownTimer = null
    }

    // ------------------- ANALYTICS LOGGING -------------------

    private fun sendVideoInviewEvent(message: MessageModel) {
        if (TextUtils.isEmpty(embedId)) {
            return
        }
        val eventParams = HashMap<String?, Any?>()
        eventParams["event_record_screen"] = "carousel"
        eventParams["event_target_screen"] = "none"
        eventParams["embed_id"] = embedId
        eventParams["video_id"] = message.messageId ?: ""
        eventParams["community_id"] = message.communityId
        eventParams["chat_id"] = message.groupId
        GenuInApplication.getInstance().sendEventLogs("Video Inview", eventParams)
    }

    /**
     * Thresholds are cumulative: a 60 s video stopped at 20 s gives 0.333, which sends Impression
     * and First Quartile. A completed video sends all five events, with the view length equal to
     * the duration.
     */
    private fun logVideoProgressEvents(videoCompleted: Boolean) {
        val autoPlayModel = currentAutoplayList[activeVideoIndex]

        val totalDuration = activePlayer?.duration ?: 0L

        if (totalDuration != C.TIME_UNSET) {
            val embedEventParams = HashMap<String?, Any?>()
            // Durations are sent in seconds as floats.
            embedEventParams["video_length"] = totalDuration.toFloat() / 1000
            embedEventParams["video_view_length"] = if (videoCompleted) { totalDuration.toFloat() / 1000 } else { (activePlayer?.currentPosition ?: 0L).toFloat() / 1000 }
            embedEventParams["content_id"] = autoPlayModel.messageModel.messageId ?: ""
            embedEventParams["content_category"] = "loop"
            embedEventParams["embed_id"] = embedId
            embedEventParams["event_record_screen"] = "carousel"
            embedEventParams["event_target_screen"] = "none"
            val eventLogProperties = Properties().apply {
                putAll(embedEventParams)
            }
            if (videoCompleted) {
                GenuInApplication.getInstance().sendEventLogs("Video Impression", eventLogProperties)
                GenuInApplication.getInstance().sendEventLogs("Video First Quartile", eventLogProperties)
                GenuInApplication.getInstance().sendEventLogs("Video Watched", eventLogProperties)
                GenuInApplication.getInstance().sendEventLogs("Video Third Quartile", eventLogProperties)
                GenuInApplication.getInstance().sendEventLogs("Video Complete", eventLogProperties)
            } else {
                val currentProgress = (activePlayer?.currentPosition ?: 0L).toFloat() / totalDuration.toFloat()
                if (currentProgress >= 0.02f) {
                    GenuInApplication.getInstance().sendEventLogs("Video Impression", eventLogProperties)
                }
                if (currentProgress >= 0.25f) {
                    GenuInApplication.getInstance().sendEventLogs("Video First Quartile", eventLogProperties)
                }
                if (currentProgress >= 0.5f) {
                    GenuInApplication.getInstance().sendEventLogs("Video Watched", eventLogProperties)
                }
                if (currentProgress >= 0.75f) {
                    GenuInApplication.getInstance().sendEventLogs("Video Third Quartile", eventLogProperties)
                }
            }
        }
    }

}
