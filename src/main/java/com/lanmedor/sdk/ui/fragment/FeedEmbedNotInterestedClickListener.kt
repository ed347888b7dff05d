/*
 * Forwards a tap on a not-interested feedback option to
 * FeedEmbedFragment.onNotInterestedWithFeedbackClick. It passes along the dialog, fragment, option
 * text, position, text view, extra text and explore model captured at construction, plus the
 * tapped view.
 */
package com.lanmedor.sdk.ui.fragment

import android.view.View
import android.widget.TextView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class FeedEmbedNotInterestedClickListener internal constructor(val dialog: BottomSheetDialog, val fragment: FeedEmbedFragment, val text: String?, val position: Int, val textView: TextView?, val extraText: String?, val exploreModel: ExploreViewModel<*>?) :
    View.OnClickListener {
    override fun onClick(v: View) {
        FeedEmbedFragment.onNotInterestedWithFeedback(
            dialog,
            fragment,
            text ?: "",
            position,
            textView ?: return,
            extraText ?: "",
            exploreModel ?: return,
            v
        )
    }

}
