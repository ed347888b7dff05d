package com.lanmedor.sdk.ui.fragment

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.lanmedor.sdk.R
import com.lanmedor.sdk.data.model.QuestionModel
import com.lanmedor.sdk.data.model.VideoModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.activity.CameraNewActivity
import com.lanmedor.sdk.ui.customview.CustomMaterialCardView
import com.lanmedor.sdk.ui.customview.CustomTextView
import java.util.Locale

/**
 * Recording screen of CameraNewActivity (layout fragment_camera_new): record / upload / text-reply
 * tabs, the recorded sections (the activity's videoList) with their progress, the retake state, the
 * preview card of a link shared into the app and, for a loop's question, the question box (its
 * questions; one added or edited in the custom question box). Its closures (CameraNewFragment*Closure) drive it.
 */
class CameraNewFragment : Fragment() {

    /** Progress bar of the recorded sections in milliseconds. */
    class StepProgressView(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {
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
    /** The question the custom question box edits; null when it adds one. */
    private var editingQuestion: QuestionModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_camera_new, container, false)
        tabLayout = root.findViewById(R.id.tabLayout)
        stepProgressView = root.findViewById(R.id.stepProgressView)
        recordingTimeView = root.findViewById(R.id.tvRecordingTime)
        videoControls = root.findViewById(R.id.llVideoControls)
        selectedQuestionView = root.findViewById(R.id.tvSelectedQuestion)
        questionListLayout = root.findViewById(R.id.questionListLayout)
        questionList = root.findViewById(R.id.questionList)
        customQuestionLayout = root.findViewById(R.id.customQuestionLayout)
        customQuestionInput = root.findViewById(R.id.etCustomQuestion)
        retakeOverlay = root.findViewById(R.id.retakeOverlay)
        textReplyPreview = root.findViewById(R.id.tvTextReplyPreview)
        root.findViewById<View>(R.id.btnAddQuestion).setOnClickListener { openCustomQuestionView(null) }
        root.findViewById<View>(R.id.btnCancelQuestion).setOnClickListener { closeCustomQuestionView() }
        root.findViewById<View>(R.id.btnSendQuestion).setOnClickListener { sendQuestion() }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startPreview()
        if (isLoopQuestion) questionListLayout?.visibility = View.VISIBLE
        if (cameraActivity?.isFromExternalAppLink() == true) {
            BaseAPIService.showProgressDialog(cameraActivity)
            cameraActivity?.getSharedUrlMetaData(CameraNewFragmentShowSharedRichLinkPreviewClosure(view, this), CameraNewFragmentShowSharedRichLinkPreviewClosure2)
        }
    }

    /** Puts the question in the list, replacing the one with the same id. */
    fun addUpdateQuestion(questionModel: QuestionModel) {
        val index = questions.indexOfFirst { it.questionId.equals(questionModel.questionId, ignoreCase = true) }
        if (index >= 0) questions[index] = questionModel else questions.add(0, questionModel)
    }

    /** Shows the questions (a sent question's answer has come: the custom question box closes). */
    fun refreshQuestionList() {
        val list = questionList ?: return
        list.removeAllViews()
        for (question in questions) {
            val row = layoutInflater.inflate(R.layout.item_camera_question, list, false)
            row.findViewById<TextView>(R.id.tvQuestion).text = question.question
            row.setOnClickListener {
                selectedQuestion = question
                showSelectedQuestion()
            }
            row.findViewById<View>(R.id.btnEditQuestion).setOnClickListener { openCustomQuestionView(question) }
            list.addView(row)
        }
        if (isCustomQuestionOpen) closeCustomQuestionView()
    }

    /** The custom question box fades in over the question list, empty or with the question to edit. */
    private fun openCustomQuestionView(question: QuestionModel?) {
        editingQuestion = question
        customQuestionInput?.setText(question?.question ?: "")
        customQuestionLayout?.alpha = 0f
        customQuestionLayout?.visibility = View.VISIBLE
        customQuestionLayout?.animate()?.alpha(1f)?.setDuration(ANIMATION_MS)?.setListener(CameraNewFragmentOpenViewWithAnimationClosure(this))
    }

    private fun closeCustomQuestionView() {
        questionListLayout?.visibility = View.VISIBLE
        customQuestionLayout?.animate()?.alpha(0f)?.setDuration(ANIMATION_MS)?.setListener(CameraNewFragmentPerformSlideDownAnimationClosure(this))
    }

    /** Sends the typed question: an edit of [editingQuestion], else a new question of the loop (chat_id). */
    private fun sendQuestion() {
        val text = customQuestionInput?.text?.toString()?.trim() ?: ""
        if (text.isEmpty()) return
        val params = HashMap<String, Any?>()
        params["question"] = text
        val editing = editingQuestion
        if (editing != null) {
            params["question_id"] = editing.questionId
            BaseAPIService(cameraActivity, "conversation/question", true, params, CameraNewFragmentCallEditQuestionAPIClosure2(this), "PATCH", true)
        } else {
            params["chat_id"] = cameraActivity?.chatId
            selectAfterAdd = true
            BaseAPIService(cameraActivity, "conversation/question", true, params, CameraNewFragmentCallAddAPIClosure2(this), "POST", true)
        }
    }

    fun showSelectedQuestion() {
        selectedQuestionView?.text = selectedQuestion.question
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

    companion object {
        private const val ANIMATION_MS = 300L
    }
}
