/*
 * Drives a retake recording countdown that ticks every 10 ms, updating the fragment's progress bar
 * and time label. On finish it clears the retake state, then stops the recording on a one-off
 * background thread while the view reset runs on the UI thread. A later main-thread post either
 * discards the retake and restarts the preview when it was cancelled, or adds the retake video and
 * pops the retake screen.
 */
package com.lanmedor.sdk.ui.fragment

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import com.lanmedor.sdk.data.model.VideoModel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * startProgress is the millisecond position where the retake begins, so progress continues from
 * there rather than from zero.
 */
class CameraNewFragmentSetRetakeTimerClosure(private val durationMillis: Long, private val startProgress: Long, private val fragment: CameraNewFragment) : CountDownTimer(durationMillis, 10L) {

    companion object {
        private fun stopRecordingOnTimerEnd(fragment: CameraNewFragment, mainHandler: Handler) {
            fragment.cameraActivity?.runOnUiThread {
                fragment.retakeOverlay?.visibility = View.INVISIBLE
                fragment.resetRecordingViews()
                if (!fragment.isRetakeCancelled)
                    fragment.setFlashOffCamera()
            }
            fragment.stopRecordingVideoNew()
            mainHandler.post {
                if (fragment.isRetakeCancelled) {
                    // A cancelled retake drops the last entry of videoList unless the retake video
                    // was marked as kept; the flags then return to false and selection and total
                    // duration go back to 0.
                    if (fragment.cameraActivity?.videoList!!.size > 0 && !fragment.isRetakeVideoKept) {
                        val model: VideoModel =
                            fragment.cameraActivity?.videoList!![fragment.cameraActivity?.videoList!!.size - 1]
                        fragment.cameraActivity?.videoList?.remove(model)
                    }
                    fragment.updateRecordingState(false)
                    fragment.isRecording = false
                    fragment.isRetakeCancelled = false
                    fragment.isRetakeVideoKept = false
                    fragment.setProgressAndVideo()
                    fragment.setSelectedVideoIndex(0)
                    fragment.setTotalDuration(0)
                    fragment.startPreview()
                } else {
                    fragment.addRetakeVideoToList()
                    fragment.isRecording = false
                    // The pop runs 100 ms later on the main looper, after addRetakeVideoToList has
                    // returned; the retake fragment reference is cleared and the trim screen, if
                    // present, refreshes its sections.
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            fragment.cameraActivity?.supportFragmentManager?.popBackStack()
                            fragment.cameraActivity?.mRetakeFragment = null
                            if (fragment.cameraActivity?.videoTrimFragment != null) {
                                fragment.cameraActivity?.videoTrimFragment?.refreshSectionView()
                            }
                        }, 100
                    )
                }
            }
        }
    }
    override fun onFinish() {
        val executorService: ExecutorService = Executors.newSingleThreadExecutor()
        val mainHandler: Handler = Handler(Looper.getMainLooper())
        // These flags are cleared on the calling thread before the stop work is queued, so they
        // are already reset when stopRecordingOnTimerEnd runs.
        fragment.isRetakeTimerRunning = false
        fragment.cameraActivity?.isRetake = false
        fragment.cameraActivity?.retakeFileName = ""
        executorService.execute { stopRecordingOnTimerEnd(fragment, mainHandler) }
        // shutdown lets the single queued task finish and then ends the executor's thread.
        executorService.shutdown()
    }

    override fun onTick(millisUntilFinished: Long) {
        // Elapsed time plus the start offset: with durationMillis 5000, startProgress 2000 and
        // 3000 ms left, progress is 4000 and the label shows 4.0 seconds.
        val currentProgress: Long = (durationMillis - millisUntilFinished) + startProgress
        fragment.stepProgressView?.currentProgress = currentProgress.toInt()
        var currentTime: Float = currentProgress / 1000.0f
        fragment.updateRecordingTime(currentTime.toDouble())
    }
}
