/*
 * Shows a video's transcript as a list of tappable words and lets the user share a contiguous
 * selection of at most 150 characters as an image snapshot. onCreate reads the message and
 * community extras, requests the transcript through BaseAPIService with a callback object built
 * with this activity, and registers on EventBus. Tapping share opens a bottom sheet that joins the
 * selected words into selectedText and renders one of three preview styles. While shareUrl is
 * empty, the share, copy and message buttons capture the preview as a PNG and hand its path to
 * ChangeDpManager. When a TranscriptionUploadEvent arrives, requestShareUrl posts the file name to
 * the backend; opening the sheet or cycling the style clears shareUrl, so the next action captures
 * again.
 */
package com.lanmedor.sdk.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ShareCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.core.enums.TranscriptionUploadEvent
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.TranscriptionWordModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.ChangeDpManager
import com.lanmedor.sdk.databinding.ActivityTranscriptionShareBinding
import com.lanmedor.sdk.databinding.BottomSheetTranscriptionShareBinding
import com.lanmedor.sdk.ui.adapter.TranscriptionAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

/**
 * Implements View.OnClickListener only for the share button and back arrow; the bottom-sheet
 * buttons use lambdas that call the file-level helpers below with this activity.
 */
class TranscriptionShareActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var binding: ActivityTranscriptionShareBinding
    /**
     * Null until showShareSheet inflates a sheet, and replaced on every call to it;
     * bindSnapshotType, captureAndSaveSnapshot and onCycleSnapshotClick reach it only through safe
     * calls.
     */
    var bottomSheetBinding: BottomSheetTranscriptionShareBinding? = null
    var adapter: TranscriptionAdapter? = null
    /**
     * Shared selection state: manageSelection and updateSuggestedWords change each word's
     * isSelected and isSuggested flags in place, and the adapter draws from this same list, so it
     * has to be notified after each change.
     */
    var words: ArrayList<TranscriptionWordModel>? = null
    /**
     * Read from the "entryTime" extra and compared with each word's start; it stays 0 when there
     * are no extras.
     */
    var entryTime = 0
    var initialPosition = 0
    var message: MessageModel? = null
    var community: CommunityModel? = null
    /**
     * Counts style cycles in the open sheet; -1 is a sentinel meaning six cycles have hidden the
     * "tap for more" hint, and captureAndSaveSnapshot checks it before showing the hint again.
     */
    var tapForMoreCount = 0
    var fromScreen: String = ""
    /**
     * Limit on the summed length of the selected words, not counting spaces; manageSelection uses
     * it to restart a selection and updateSuggestedWords to decide which neighbours are suggested.
     */
    val maxChars = 150


    /**
     * Empty means no link exists for the current preview style; while it is empty the share, copy
     * and message handlers capture a snapshot instead of sharing.
     */
    var shareUrl: String = ""
    var snapshotType = SnapshotType.TEXT
    var shareType = SnapshotShareType.COPY
    /**
     * Rebuilt in showShareSheet from the selected words; shown in every preview style and sent
     * with the share tracking events.
     */
    var selectedText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTranscriptionShareBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // Set to enabled here, but updateShareButtonState below recounts the selection; words is
        // still null at that point, so the button ends up disabled.
        binding.cvShare.setEnableDisable(true)

        if (intent?.extras != null) {
            entryTime = intent.getIntExtra("entryTime", 0)
            // A missing extra falls back to "feed", which sendTrackingEvent reports as
            // event_record_screen for the opening event.
            fromScreen = intent.getStringExtra("fromRecordScreen") ?: "feed"
            // API 33 added the typed getSerializableExtra overload; older releases need the
            // untyped call and a nullable cast, which yields null when the extra is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                message =
                    intent.getSerializableExtra("messageModel", MessageModel::class.java)
                community =
                    intent.getSerializableExtra("communityModel", CommunityModel::class.java)
            } else {
                message = intent.getSerializableExtra("messageModel") as MessageModel?
                community = intent.getSerializableExtra("communityModel") as CommunityModel?
            }
        }

        // Sent with an empty map; sendTrackingEvent fills in the screen fields and video_id.
        sendTrackingEvent("Transcript Section Opened", HashMap())

        binding.cvShare.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
        // Vertical three-stop gradient running from primary 300 at the top to the main primary
        // colour at the bottom.
        val gd = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                BEColorType.parsedColor(BEColorType.PRIMARY_300.value),
                BEColorType.parsedColor(BEColorType.PRIMARY_400.value),
                BEColorType.parsedColor(BEColorType.PRIMARY_MAIN.value)
            )
        )
        binding.llBg.background = gd
        // Both run before any transcript exists, so they show the state for zero selected words.
        updateShareButtonState()
        updateLinesCountLabel()

        ///getting the transcription from the server
        val params: HashMap<String, String?> = HashMap()
        // A null message sends an empty media_uuid instead of leaving the key out.
        params.put("media_uuid", message?.messageId ?: "")
        // The constructor starts the request itself and its result goes to the callback object, so
        // words may still be null when onCreate returns.
        BaseAPIService(
            this,
            "ds/ds-backend/api/v2/transcript/contextual-transcript",
            true,
            params,
            TranscriptionShareActivityFetchTranscriptionDataClosure(this),
            "GET_DATA",
            true
        )
        // Unregistered in onDestroy; without this registration onTranscriptionUpload never
        // receives upload results.
        EventBus.getDefault().register(this)
        // Routes system back through backManage, so it gets the same slide-down transition as the
        // back arrow.
        onBackPressedDispatcher.addCallback(this) {
            backManage()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * No threadMode is given, so EventBus calls this on the posting thread; runOnUiThread moves
     * the work onto the main thread before views and dialogs are touched.
     */
    @Subscribe
    fun onTranscriptionUpload(evt: TranscriptionUploadEvent) {
        runOnUiThread {
            requestShareUrl(evt, this)
        }
    }

    fun getData(): ArrayList<TranscriptionWordModel>? {
        return words
    }

    /**
     * Replaces only the list reference; an existing adapter keeps the list it was built with until
     * setAdapter runs again.
     */
    fun setData(words: ArrayList<TranscriptionWordModel>?) {
        this.words = words
    }

    /**
     * Finishes with a slide-down transition; the back branch of onClick repeats the same two steps
     * inline.
     */
    internal fun backManage() {
        finish()
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
    }

    /**
     * Builds a new adapter over the current words on each call and scrolls to initialPosition, so
     * setInitialPositionBasedOnEntryTime has to run first for the scroll to land on the entry
     * word.
     */
    internal fun setAdapter() {
        binding.rvTranscriptions.layoutManager = LinearLayoutManager(this)
        adapter = TranscriptionAdapter(
            this,
            words,
            initialPosition,
            TranscriptionShareActivitySetAdapterClosure(this)
        )
        binding.rvTranscriptions.adapter = adapter
        binding.rvTranscriptions.scrollToPosition(initialPosition)
    }

    // Picks the last word that starts at or before the entry time
    internal fun setInitialPositionBasedOnEntryTime() {
        // Scans from the end, so the first match is the latest start at or before entryTime:
        // starts 0, 500, 1200 with entryTime 900 give index 1. With no match or a null list,
        // initialPosition keeps its value.
        for (index in (words?.size ?: 0) - 1 downTo 0) {
            if (entryTime >= (words?.get(index)?.start ?: 0)) {
                initialPosition = index
                break
            }
        }
    }

    /**
     * Keeps the selection one contiguous run. With words 3 to 5 selected, tapping 2 or 6 extends
     * the run; tapping 3 or 5 drops that end; tapping 4 or any distant word leaves only the tapped
     * word selected. With nothing selected, the tapped word becomes the whole selection.
     */
    internal fun manageSelection(position: Int) {
        try {
            val firstSelected = words?.indexOfFirst { it.isSelected } ?: -1
            val lastSelected = words?.indexOfLast { it.isSelected } ?: -1

            if (firstSelected != -1 && lastSelected != -1) {
                if (firstSelected - position == 1 || position - lastSelected == 1) {
                    // Tapped word is next to the current selection
                    if (words?.get(position)?.isSelected == true) {
                        words?.get(position)?.isSelected = false
                    } else {
                        val wordLength = words?.get(position)?.text?.length ?: 0
                        // Uses the space-free total from getSelectedTextLength: with 140
                        // characters selected, a 12-character word makes 152, which exceeds 150,
                        // so everything is cleared and the tapped word starts a new run.
                        if (getSelectedTextLength() + wordLength > maxChars) {
                            words?.forEach { it.isSelected = false }
                        }
                        words?.get(position)?.isSelected = true
                    }
                } else if (position == firstSelected || position == lastSelected) {
                    words?.get(position)?.isSelected = false
                } else {
                    words?.forEach { it.isSelected = false }
                    words?.get(position)?.isSelected = true
                }
            } else {
                words?.get(position)?.isSelected = true
            }
            // Suggestions are recomputed from the new selection before the adapter redraws the
            // whole list.
            updateSuggestedWords()
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the system chooser with shareUrl as plain text, then logs "Transcript Shared" with the
     * current style, mode and text.
     */
    internal fun shareLink() {
        ShareCompat.IntentBuilder(this)
            .setType("text/plain")
            .setText(shareUrl)
            .setChooserTitle("Share...")
            .startChooser()
        val transcriptMap = HashMap<String, Any?>()
        transcriptMap.put("style", snapshotType.value)
        transcriptMap.put("mode", shareType.value)
        transcriptMap.put("transcript", selectedText)
        sendTrackingEvent("Transcript Shared", transcriptMap)
    }

    /**
     * Passes shareUrl to Utility.sendSMS and logs the same "Transcript Shared" event as shareLink.
     */
    internal fun messageLink() {
        Utility.sendSMS(this, shareUrl)
        val transcriptMap = HashMap<String, Any?>()
        transcriptMap.put("style", snapshotType.value)
        transcriptMap.put("mode", shareType.value)
        transcriptMap.put("transcript", selectedText)
        sendTrackingEvent("Transcript Shared", transcriptMap)
    }

    /**
     * Counts only the characters of the words, not the single spaces that showShareSheet places
     * between them, so "ab cd" counts as 4; a null list gives 0.
     */
    fun getSelectedTextLength(): Int {
        return words?.filter { it.isSelected }?.sumOf { it.text.length } ?: 0
    }

    fun updateShareButtonState() {
        val selectedCount = words?.count { it.isSelected } ?: 0
        // Enabled only while at least one word is selected.
        binding.cvShare.setEnableDisable(selectedCount > 0)

    }

    /**
     * When something is selected and neither neighbour is suggested, because none fits or none
     * exists, the max-lines text is shown. Otherwise a single selected word uses the singular
     * string, and any other count, including 0, goes into the plural format.
     */
    fun updateLinesCountLabel() {
        val selectedCount = words?.count { it.isSelected } ?: 0
        val suggestedCount = words?.count { it.isSuggested } ?: 0

        if (selectedCount > 0 && suggestedCount == 0) {
            binding.tvLinesCount.text = getString(R.string.max_lines_selected)
        } else if (selectedCount == 1) {
            binding.tvLinesCount.text = getString(R.string.one_line_selected)
        } else {
            binding.tvLinesCount.text =
                String.format(getString(R.string.no_of_lines_selected), selectedCount.toString())
        }

    }

    /**
     * Gives 0 instead of throwing for a null list or an index outside it.
     */
    fun getWordLength(index: Int): Int {
        return try {
            words?.get(index)?.text?.length ?: 0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Clears every suggestion, then flags at most the word just before the run and the word just
     * after it. Each is flagged only if adding it alone keeps the total within maxChars. With 145
     * characters selected, a 4-character previous word (149) is suggested and a 7-character next
     * word (152) is not.
     */
    fun updateSuggestedWords() {
        try {
            words?.forEach { it.isSuggested = false }

            val firstSelected = words?.indexOfFirst { it.isSelected } ?: -1
            val lastSelected = words?.indexOfLast { it.isSelected } ?: -1

            // -1 from either search means nothing is selected; the early return still leaves every
            // suggestion cleared.
            if (firstSelected == -1 || lastSelected == -1) return

            // Suggest previous main word if it fits in remaining space
            if (firstSelected > 0 && firstSelected < words!!.size) {
                val prevIndex = firstSelected - 1
                val prevLength = getWordLength(prevIndex)
                val currentTotal = getSelectedTextLength()
                if (currentTotal + prevLength <= maxChars) {
                    words?.get(prevIndex)?.isSuggested = true
                }
            }

            // Suggest next main word if it fits in remaining space
            if (lastSelected + 1 < words!!.size) {
                val nextIndex = lastSelected + 1
                val nextLength = getWordLength(nextIndex)
                val currentTotal = getSelectedTextLength()
                if (currentTotal + nextLength <= maxChars) {
                    words?.get(nextIndex)?.isSuggested = true
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Builds a new sheet on every call: it resets shareUrl, selectedText and the hint counter,
     * rebuilds the text from the current selection, logs the click and shows the text style first.
     * The card preview's curved bitmap is loaded in an IO coroutine by a closure that receives the
     * preview binding and an empty AtomicReference.
     */
    fun showShareSheet() {
        val sheet = BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme)
        val behavior = sheet.behavior
        // Opens fully expanded, and skipCollapsed makes a downward drag go straight to hidden
        // instead of stopping half open.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.setSkipCollapsed(true)

        val width_height = Utility.getScreenWidthHeight(this)
        // 95 percent of the second value returned by Utility.getScreenWidthHeight, used as the cap
        // below.
        val maxHeight = width_height[1] * 95 / 100
        // BottomSheetBehavior.maxHeight needs Material 1.6; with 1.4 the sheet is capped when shown
        sheet.setOnShowListener {
            // The cap is applied in the show listener because the sheet view's height is only
            // known after it has been laid out; shorter sheets keep their own height.
            sheet.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let { bottomSheet ->
                if (bottomSheet.height > maxHeight) bottomSheet.layoutParams.height = maxHeight
                bottomSheet.requestLayout()
            }
        }

        // A new binding for each sheet; the field then points only at the newest sheet.
        bottomSheetBinding = BottomSheetTranscriptionShareBinding.inflate(layoutInflater)

        ///Update curved view
        bottomSheetBinding?.includeTypeCard?.let { imgPreview ->
            val curvedBitmapRef = AtomicReference<Bitmap?>()
            // Initialize the Ref object
            CoroutineScope(Dispatchers.IO).launch(
                block = TranscriptionShareActivityLoadAndShowCurvedBitmapClosure1x1(
                    this,
                    curvedBitmapRef,
                    imgPreview
                )
            )
        }
        // Cleared so that the first share action in this sheet captures a fresh snapshot, and so
        // the text is rebuilt from the current selection below.
        shareUrl = ""
        selectedText = ""

        ///tracking for tap for more
        tapForMoreCount = 0

        val size = words?.size ?: 0
        // Joins the selected words in list order with single spaces: "hello", "big" and "world"
        // become "hello big world".
        for (i in 0 until size) {
            val uiState = words?.get(i) ?: continue
            if (uiState.isSelected) {
                selectedText = if (TextUtils.isEmpty(selectedText)) {
                    uiState.text ?: ""
                } else {
                    "$selectedText ${uiState.text}"
                }
            }
        }
        val transcriptMap = HashMap<String, Any?>()
        transcriptMap.put("transcript", selectedText)
        sendTrackingEvent("Transcript Share Clicked", transcriptMap)

        // Each new sheet starts on the text style, whatever style was shown last.
        snapshotType = SnapshotType.TEXT
        bindSnapshotType()

        // The first three handlers record their mode in shareType and, while shareUrl is empty,
        // only capture a snapshot; the fourth cycles the preview style.
        bottomSheetBinding?.llShareTo?.setOnClickListener { v -> onShareToClick(this, v) }
        bottomSheetBinding?.llCopyLink?.setOnClickListener { v -> onCopyLinkClick(this, v) }
        bottomSheetBinding?.llMessage?.setOnClickListener { v -> onMessageClick(this, v) }
        bottomSheetBinding?.rlTapForMore?.setOnClickListener { v -> onCycleSnapshotClick(this, v) }

        bottomSheetBinding?.root?.let {
            sheet.setContentView(it)
        }
        sheet.setCancelable(true)
        sheet.show()
    }

    /**
     * The share button opens the sheet; the back arrow finishes with the same transition as
     * backManage.
     */
    override fun onClick(v: View?) {
        if (v == binding.cvShare) {
            showShareSheet()
        } else if (v == binding.ivBack) {
            finish()
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
        }
    }

    /**
     * "Transcript Section Opened" records the screen the user came from and this screen as the
     * target; every other event is recorded as coming from this screen with target "none". It adds
     * these keys and video_id, which may be null, to the caller's own map.
     */
    fun sendTrackingEvent(eventName: String, param: HashMap<String, Any?>) {
        if (eventName == "Transcript Section Opened") {
            param.put("event_record_screen", fromScreen)
            param.put("event_target_screen", "share_transcript")
        } else {
            param.put("event_record_screen", "share_transcript")
            param.put("event_target_screen", "none")
        }
        param.put("video_id", message?.messageId)

        GenuInApplication.getInstance().sendEventLogs(eventName, param)
    }

    /**
     * Shows exactly one of the three preview layouts and fills it from the message owner, the
     * community and selectedText; before a sheet exists it returns at once.
     */
    fun bindSnapshotType() {
        val b = bottomSheetBinding ?: return
        when (snapshotType) {
            SnapshotType.TEXT -> {
                b.includeTypeText.root.visibility = View.VISIBLE
                b.includeTypeThumbnail.root.visibility = View.GONE
                b.includeTypeCard.root.visibility = View.GONE

                val includeTypeText = b.includeTypeText
                val owner = message?.owner

                // The avatar flag is true only when an owner exists and has isAvatar set; a
                // missing image is passed as "".
                includeTypeText.llUserDp.setDpWithImage(
                    this,
                    owner != null && owner.isAvatar,
                    owner?.profileImage ?: "",
                    "",
                    false
                )
                // The name row is hidden when the owner's name is null or empty.
                if (TextUtils.isEmpty(owner?.name)) {
                    includeTypeText.tvName.visibility = View.GONE
                } else {
                    includeTypeText.tvName.visibility = View.VISIBLE
                    includeTypeText.tvName.text = owner?.name
                }
                includeTypeText.tvNickname.text = "@" + (owner?.userName ?: "")
                includeTypeText.tvCommunityName.text = community?.name ?: ""
                includeTypeText.tvCommunityHandle.text = community?.handle

                // Uses the community picture when a dp value exists, otherwise initials drawn in
                // the community's colour codes.
                if (!TextUtils.isEmpty(community?.dp)) {
                    includeTypeText.llCommunityDp.setDpWithImage(
                        this,
                        false,
                        community?.dp ?: "",
                        "",
                        false
                    )
                } else {
                    includeTypeText.llCommunityDp.setDpWithInitials(
                        this,
                        community?.name ?: "",
                        community?.colorCode ?: "",
                        community?.textColorCode ?: ""
                    )
                }
                includeTypeText.tvTranscribedText.text = selectedText
            }

            SnapshotType.THUMBNAIL -> {
                b.includeTypeText.root.visibility = View.GONE
                b.includeTypeThumbnail.root.visibility = View.VISIBLE
                b.includeTypeCard.root.visibility = View.GONE

                val includeTypeThumbnail = b.includeTypeThumbnail
                val owner = message?.owner

                includeTypeThumbnail.llUserDp.setDpWithImage(
                    this,
                    owner != null && owner.isAvatar,
                    owner?.profileImage ?: "",
                    "",
                    false
                )
                if (TextUtils.isEmpty(owner?.name)) {
                    includeTypeThumbnail.tvName.visibility = View.GONE
                } else {
                    includeTypeThumbnail.tvName.visibility = View.VISIBLE
                    includeTypeThumbnail.tvName.text = owner?.name
                }
                includeTypeThumbnail.tvNickname.text = "@" + (owner?.userName ?: "")
                includeTypeThumbnail.tvCommunityName.text = community?.name ?: ""
                includeTypeThumbnail.tvCommunityHandle.text = community?.handle

                if (!TextUtils.isEmpty(community?.dp)) {
                    includeTypeThumbnail.llCommunityDp.setDpWithImage(
                        this,
                        false,
                        community?.dp ?: "",
                        "",
                        false
                    )
                } else {
                    includeTypeThumbnail.llCommunityDp.setDpWithInitials(
                        this,
                        community?.name ?: "",
                        community?.colorCode ?: "",
                        community?.textColorCode ?: ""
                    )

                }
                // Only the thumbnail style loads the video thumbnail; a missing URL is passed as
                // "".
                Utility.displayVideoThumb(
                    this,
                    message?.thumbnailUrl ?: "",
                    includeTypeThumbnail.ivThumbnail
                )
                includeTypeThumbnail.tvTranscribedText.text = selectedText
            }

            // The card style shows no community name or handle, only its picture or initials.
            SnapshotType.CARD -> {
                b.includeTypeText.root.visibility = View.GONE
                b.includeTypeThumbnail.root.visibility = View.GONE
                b.includeTypeCard.root.visibility = View.VISIBLE


                val includeTypeCard = b.includeTypeCard
                // Rounds two of the four corners, the second and fourth arguments, by 16 dp
                // converted to pixels for the device density.
                includeTypeCard.cvSideBg.setCustomCornerRadius(
                    0F,
                    Utility.dpToPx(16F, this).toFloat(),
                    0F,
                    Utility.dpToPx(16F, this).toFloat()
                )
                val owner = message?.owner

                includeTypeCard.llUserDp.setDpWithImage(
                    this,
                    owner != null && owner.isAvatar,
                    owner?.profileImage ?: "",
                    "",
                    false
                )
                if (TextUtils.isEmpty(owner?.name)) {
                    includeTypeCard.tvName.visibility = View.GONE
                } else {
                    includeTypeCard.tvName.visibility = View.VISIBLE
                    includeTypeCard.tvName.text = owner?.name
                }
                includeTypeCard.tvNickname.text = "@" + (owner?.userName ?: "")
                if (!TextUtils.isEmpty(community?.dp)) {
                    includeTypeCard.llCommunityDp.setDpWithImage(
                        this,
                        false,
                        community?.dp ?: "",
                        "",
                        false
                    )
                } else {
                    includeTypeCard.llCommunityDp.setDpWithInitials(
                        this,
                        community?.name ?: "",
                        community?.colorCode ?: "",
                        community?.textColorCode ?: ""
                    )

                }

                includeTypeCard.tvTranscribedText.text = selectedText
            }
        }
    }

    /**
     * Names the file from the stored "genu_user" preference, an underscore and a US-locale
     * timestamp to the second, inside the app's external "posts_images" directory, creating the
     * directory when it is missing. Only the path is built here; the file is written by the
     * caller, and two captures within the same second get the same name.
     */
    fun createSnapshotFile(): File {
        val ts =
            SharedPrefUtils.getStringPreference(this@TranscriptionShareActivity, "genu_user") + "_" + SimpleDateFormat(
                "yyyyMMdd_HHmmss",
                Locale.US
            ).format(Date()) + ".png"
        val imageDir = getExternalFilesDir("posts_images")
        val baseDir =
            imageDir?.path + File.separator + ts
        val tempFile = File(baseDir)
        if (!imageDir?.exists()!!) {
            imageDir?.mkdirs()
        }
        return tempFile
    }

    /**
     * Hides the hint so it stays out of the image, renders the preview container to a bitmap and
     * writes it as a PNG. It then passes the path to ChangeDpManager and shows a progress dialog,
     * which requestShareUrl dismisses when the event carries no file name. The hint is restored on
     * both the error and success paths unless six cycles have hidden it.
     */
    fun captureAndSaveSnapshot() {
        bottomSheetBinding?.tvTapForMore?.visibility = View.GONE
        val bitmap = Utility.loadReactionBitmap(bottomSheetBinding?.llScreenShotView)
        val file = createSnapshotFile()
        try {
            FileOutputStream(file).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // On failure the bitmap is still recycled and the method returns before the path is
            // passed on.
            bitmap.recycle()
            if (tapForMoreCount != -1) {
                bottomSheetBinding?.tvTapForMore?.visibility = View.VISIBLE
            }
            Utility.showToast(this, getString(R.string.generic_error_msg))
            return
        }
        bitmap.recycle()

        //Execution of an API for creating a public transcription link
        ChangeDpManager.getInstance().updateTranscriptionPreviewImage(this, file.absolutePath)
        BaseAPIService.showProgressDialog(this)
        if (tapForMoreCount != -1) {
            bottomSheetBinding?.tvTapForMore?.visibility = View.VISIBLE
        }
    }

    /**
     * Puts shareUrl on the clipboard as plain text and logs "Transcript Shared" with the copy
     * mode.
     */
    fun copyLinkToClipboard() {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("label", shareUrl)
        clipboard.setPrimaryClip(clipData)
        // From Android 13 the system shows its own notice when something is copied, so the toast
        // appears only on API 32 and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            Utility.showToast(this@TranscriptionShareActivity, getString(R.string.link_copied))
        }

        val transcriptMap = HashMap<String, Any?>()
        transcriptMap.put("style", snapshotType.value)
        transcriptMap.put("mode", shareType.value)
        transcriptMap.put("transcript", selectedText)
        sendTrackingEvent("Transcript Shared", transcriptMap)
    }

    /**
     * Adds utm_source with "?" or "&" depending on whether shareUrl already has a query, then
     * from_username when a nickname is stored: a URL without a query ends in
     * "?utm_source=app_android&from_username=<nickname>".
     */
    fun appendTrackingParams() {
        shareUrl += if (shareUrl.contains("?")) {
            "&utm_source=app_android"
        } else "?utm_source=app_android"

        val currentNickname: String = Utility.getCurrentUserNickName(this@TranscriptionShareActivity)
        if (!TextUtils.isEmpty(currentNickname)) {
            shareUrl = "$shareUrl&from_username=$currentNickname"
        }
    }

}

/**
 * An empty file name means the upload produced nothing: the progress dialog is dismissed and a
 * generic error is shown. Otherwise it posts the conversation id, the message's own share URL and
 * the file name to save_share_image. The response goes to the callback object built with the
 * activity, which here is the same instance as the receiver.
 */
private fun TranscriptionShareActivity.requestShareUrl(
    event: TranscriptionUploadEvent,
    activity: TranscriptionShareActivity
) {
    if (TextUtils.isEmpty(event.fileName)) {
        BaseAPIService.dismissProgressDialog()
        Utility.showToast(activity, activity.getString(R.string.generic_error_msg))
    } else {
        val fileName = event.fileName
        val obj = JSONObject()
        // With org.json, put with a null value removes the key, so a null message or share URL
        // leaves that field out of the body.
        obj.put("conversation_id", activity.message?.messageId)
        obj.put("share_url", activity.message?.shareURL)
        obj.put("file_name", fileName)

        BaseAPIService(
            activity,
            "conversation/video/save_share_image",
            Utility.getRequestBody(obj.toString()),
            true,
            TranscriptionShareActivityCallApiForShareUrlClosure(activity),
            "POST",
            false
        )
    }
}

/**
 * Sets the mode first so that later tracking reports it; without a link it captures a snapshot,
 * and with one it opens the chooser and logs the share.
 */
private fun onShareToClick(
    activity: TranscriptionShareActivity,
    v: View
) {
    activity.shareType = SnapshotShareType.SHARE_TO
    if (TextUtils.isEmpty(activity.shareUrl)) {
        activity.captureAndSaveSnapshot()
    } else {
        val shareIntent = ShareCompat.IntentBuilder(activity)
            .setType("text/plain")
            .setText(activity.shareUrl)
            .setChooserTitle("Share...")

        shareIntent.startChooser()
        val transcriptMap = HashMap<String, Any?>()
        transcriptMap.put("style", activity.snapshotType.value)
        transcriptMap.put("mode", activity.shareType.value)
        transcriptMap.put("transcript", activity.selectedText)
        activity.sendTrackingEvent("Transcript Shared", transcriptMap)
    }
}

/**
 * Sets the copy mode, then either captures a snapshot or copies the existing link and logs it.
 */
private fun onCopyLinkClick(
    activity: TranscriptionShareActivity,
    v: View
) {
    activity.shareType = SnapshotShareType.COPY
    if (TextUtils.isEmpty(activity.shareUrl)) {
        activity.captureAndSaveSnapshot()
    } else {
        activity.copyLinkToClipboard()
    }
}

/**
 * Sets the message mode, then either captures a snapshot or sends the existing link by SMS and
 * logs the share.
 */
private fun onMessageClick(
    activity: TranscriptionShareActivity,
    v: View
) {
    activity.shareType = SnapshotShareType.MESSAGE
    if (TextUtils.isEmpty(activity.shareUrl)) {
        activity.captureAndSaveSnapshot()
    } else {
        Utility.sendSMS(activity, activity.shareUrl)
        val transcriptMap = HashMap<String, Any?>()
        transcriptMap.put("style", activity.snapshotType.value)
        transcriptMap.put("mode", activity.shareType.value)
        transcriptMap.put("transcript", activity.selectedText)
        activity.sendTrackingEvent("Transcript Shared", transcriptMap)
    }
}

/**
 * Clearing shareUrl makes the next share action capture the newly shown style; the styles cycle
 * text, thumbnail, card and back to text.
 */
private fun onCycleSnapshotClick(
    activity: TranscriptionShareActivity,
    v: View
) {
    activity.shareUrl = ""
    activity.snapshotType = when (activity.snapshotType) {
        SnapshotType.TEXT -> SnapshotType.THUMBNAIL
        SnapshotType.THUMBNAIL -> SnapshotType.CARD
        SnapshotType.CARD -> SnapshotType.TEXT
    }
    activity.bindSnapshotType()
    // The sixth cycle in a sheet hides the hint and sets -1, after which the counter no longer
    // changes until showShareSheet resets it.
    if (activity.tapForMoreCount != -1) {
        activity.tapForMoreCount += 1
        if (activity.tapForMoreCount == 6) {
            activity.bottomSheetBinding?.tvTapForMore?.visibility = View.GONE
            activity.tapForMoreCount = -1
        }
    }
}
