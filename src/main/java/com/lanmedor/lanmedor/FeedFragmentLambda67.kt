/*
 * Dismisses the sheet and resumes playback. It then sends a not-interested mark of feedback type 1
 * with this option's label and the user id. The snackbar's undo sends the withdrawing call (false,
 * type 0, empty reason and user) and removes the content id from the stored "not_interested_list".
 */
package com.lanmedor.lanmedor

import android.view.View
import android.widget.TextView
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog

/** "Not interested in this user" option of FeedFragment's not-interested sheet (feedback type 1 with the user id). */
class FeedFragmentLambda67(
    private val dialog: BottomSheetDialog,
    private val fragment: FeedFragment,
    private val contentId: String,
    private val sparkType: Int,
    private val textView: TextView?,
    private val userId: String?,
    private val exploreViewModel: ExploreViewModel<*>?
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        fragment.playCurrentVideo()
        // The option's label text is sent as the reason; with no text view, an empty string is
        // sent.
        fragment.callApiForNotInterested(contentId, sparkType, true, 1, textView?.text?.toString() ?: "", userId)
        Utility.showNotInterestedSnackBar(fragment.activity, exploreViewModel?.feedThumbnail) { _ ->
            // undo: withdraw the not-interested mark
            fragment.callApiForNotInterested(contentId, sparkType, false, 0, "", "")
            // The stored list is read, changed and written back as a whole.
            val notInterestedList = SharedPrefUtils.getArrayPrefs(fragment.activity, "not_interested_list")
            notInterestedList.remove(contentId)
            SharedPrefUtils.setArrayPrefs(fragment.activity, "not_interested_list", notInterestedList)
        }
    }
}
