package com.lanmedor.sdk.ui.fragment

import com.google.android.material.bottomsheet.BottomSheetDialog

/** Row tap in the loop drawer of [FeedLoopFragment]: close the drawer and go to the tapped video. */
class FeedLoopFragmentOpenLoopDrawerClosure(
    private val fragment: FeedLoopFragment,
    private val bottomSheetDialog: BottomSheetDialog
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        bottomSheetDialog.dismiss()
        fragment.scrollFeedTo(fragment, position)
    }
}
