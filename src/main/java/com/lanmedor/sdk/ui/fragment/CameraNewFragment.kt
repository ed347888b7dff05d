package com.lanmedor.sdk.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.lanmedor.sdk.data.model.QuestionModel
import com.lanmedor.sdk.data.model.VideoModel
import com.lanmedor.sdk.ui.activity.CameraNewActivity
import com.lanmedor.sdk.ui.customview.CustomMaterialCardView
import com.lanmedor.sdk.ui.customview.CustomTextView
import java.util.Locale

/**
 * Recording screen of CameraNewActivity: record / upload / text-reply tabs, the recorded sections
 * (the activity's videoList) with their progress, the retake state, the Q&A question list and the
 * preview of a shared link. Its closures (CameraNewFragment*Closure) drive it.
 */
class CameraNewFragment : Fragment() {

    /** Progress bar of the recorded sections in milliseconds. */
    class StepProgressView(context: Context) : ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal) {
        var currentProgress: Int
            get() = progress
            set(value) { progress = value }
    }

    val cameraActivity: CameraNewActivity?
        get() = activity as? CameraNewActivity

    var sharedMediaLink: CustomTextView? = null
    var sharedLinkContainer: CustomMaterialCardView? = null
    var customQuestionLayout: View? = null
    var questionListLayout: View? = null
    var customQuestionInput: EditText? = null
    var retakeOverlay: View? = null
    var selectedQuestionView: TextView? = null
    var tabLayout: TabLayout? = null
    var stepProgressView: StepProgressView? = null
    private var recordingTimeView: TextView? = null
    private var videoControls: View? = null
    private var textReplyPreview: TextView? = null
    private var questionList: LinearLayout? = null

    var isRetakeCancelled = false
    var isRecording = false
    var isRetakeVideoKept = false
    var isRetakeTimerRunning = false
    var selectAfterAdd = false
    var hasSharedLinkImage = false
    var hasSharedLinkUrl = false
    var selectedQuestion: QuestionModel = QuestionModel()
    /** Questions of a loop's Q&A (the camera was opened to ask or answer one). */
    val isLoopQuestion: Boolean
        get() = cameraActivity?.intent?.let { it.getBooleanExtra("isLoopQnA", false) || it.getBooleanExtra("is_question", false) } ?: false
    private val questions = ArrayList<QuestionModel>()
    private var currentTabPosition = 0
    private var selectedVideoIndex = 0
    private var totalDuration = 0
    private var isPreviewing = false
    private var isFlashOn = false
    private var isCustomQuestionOpen = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val root = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        tabLayout = TabLayout(ctx).also { tabs ->
            listOf("Record", "Upload", "Text").forEach { tabs.addTab(tabs.newTab().setText(it)) }
            root.addView(tabs)
        }
        stepProgressView = StepProgressView(ctx).also { root.addView(it) }
        recordingTimeView = TextView(ctx).also { root.addView(it) }
        videoControls = LinearLayout(ctx).also { root.addView(it) }
        selectedQuestionView = TextView(ctx).apply { visibility = View.GONE }.also { root.addView(it) }
        questionList = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        questionListLayout = questionList!!.also { root.addView(it) }
        customQuestionInput = EditText(ctx)
        customQuestionLayout = LinearLayout(ctx).apply {
            visibility = View.GONE
            addView(customQuestionInput)
        }.also { root.addView(it) }
        retakeOverlay = View(ctx).apply { visibility = View.INVISIBLE }.also { root.addView(it) }
        textReplyPreview = TextView(ctx).apply { visibility = View.GONE }.also { root.addView(it) }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startPreview()
    }

    /** Puts the question in the list, replacing the one with the same id. */
    fun addUpdateQuestion(questionModel: QuestionModel) {
        val index = questions.indexOfFirst { it.questionId.equals(questionModel.questionId, ignoreCase = true) }
        if (index >= 0) questions[index] = questionModel else questions.add(0, questionModel)
    }

    fun refreshQuestionList() {
        val list = questionList ?: return
        list.removeAllViews()
        for (question in questions) {
            list.addView(TextView(list.context).apply {
                text = question.questionId
                setOnClickListener {
                    selectedQuestion = question
                    showSelectedQuestion()
                }
            })
        }
    }

    fun showSelectedQuestion() {
        selectedQuestionView?.text = selectedQuestion.questionId
        selectedQuestionView?.visibility = View.VISIBLE
    }

    fun onCustomQuestionViewOpened() {
        isCustomQuestionOpen = true
        tabLayout?.visibility = View.GONE
    }

    fun onCustomQuestionViewClosed() {
        isCustomQuestionOpen = false
        tabLayout?.visibility = View.VISIBLE
    }

    fun getCurrentTabPosition(): Int = currentTabPosition

    fun setCurrentTabPosition(position: Int) {
        currentTabPosition = position
        val tab = tabLayout?.getTabAt(position)
        if (tab != null && !tab.isSelected) tab.select()
    }

    /** Swiping left moves to the next tab, right to the previous one; not while recording. */
    fun onSwipeLeft() {
        val count = tabLayout?.tabCount ?: return
        if (!isRecording && currentTabPosition < count - 1) setCurrentTabPosition(currentTabPosition + 1)
    }

    fun onSwipeRight() {
        if (!isRecording && currentTabPosition > 0) setCurrentTabPosition(currentTabPosition - 1)
    }

    fun updateRecordingState(recording: Boolean) {
        isRecording = recording
        tabLayout?.visibility = if (recording || isCustomQuestionOpen) View.GONE else View.VISIBLE
    }

    fun updateVideoControls(show: Boolean) {
        videoControls?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** The text-reply tab with recorded sections shows their preview instead of the camera controls. */
    fun showTextReplyPreview() {
        textReplyPreview?.text = (cameraActivity?.videoList?.size ?: 0).toString()
        textReplyPreview?.visibility = View.VISIBLE
    }

    fun updateRecordingTime(seconds: Double) {
        recordingTimeView?.text = String.format(Locale.ROOT, "%.1f", seconds)
    }

    fun resetRecordingViews() {
        recordingTimeView?.text = ""
        stepProgressView?.currentProgress = totalDuration
    }

    fun setFlashOffCamera() {
        isFlashOn = false
    }

    fun startPreview() {
        isPreviewing = true
    }

    fun stopRecordingVideoNew() {
        isRecording = false
    }

    /** The retaken section joins the recorded sections of the activity. */
    fun addRetakeVideoToList() {
        val list = cameraActivity?.videoList ?: return
        val index = selectedVideoIndex.coerceIn(0, list.size)
        list.add(index, VideoModel())
        setProgressAndVideo()
    }

    /** Shows the progress of the recorded sections and selects the last one. */
    fun setProgressAndVideo() {
        val count = cameraActivity?.videoList?.size ?: 0
        stepProgressView?.currentProgress = totalDuration
        updateVideoControls(count > 0)
        if (selectedVideoIndex >= count) selectedVideoIndex = if (count > 0) count - 1 else 0
    }

    fun setSelectedVideoIndex(index: Int) {
        selectedVideoIndex = index
    }

    fun setTotalDuration(duration: Int) {
        totalDuration = duration
        stepProgressView?.currentProgress = duration
    }
}
