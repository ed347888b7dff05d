/*
 * Presents a profile-completion bottom sheet whose cancel button only dismisses it. It holds two
 * callbacks. The dismiss listener is replaced by each setOnDismiss call and invoked from onDismiss
 * on every close, whatever caused it. The image-change listener is stored by whichever setter call
 * comes first.
 */
package com.lanmedor.sdk.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanmedor.sdk.R

/**
 * "Complete your profile" interruption sheet (layout bottom_sheet_complete_profile). The
 * image-change listener is told when the picture changes; the dismiss listener when the sheet closes.
 */
class BottomSheetCompleteProfileFragment : BottomSheetDialogFragment() {
    private var imageChangeListener: (() -> Unit)? = null
    /**
     * A later setOnDismiss replaces the earlier listener. Neither listener survives recreation of
     * the fragment by the framework.
     */
    private var dismissListener: (() -> Unit)? = null

    /** Keeps the first listener given. */
    fun setImageChangeListenerIfNeeded(listener: () -> Unit) {
        if (imageChangeListener == null) imageChangeListener = listener
    }

    fun setOnDismiss(listener: () -> Unit) {
        dismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottom_sheet_complete_profile, container, false)
        view.findViewById<Button>(R.id.btnCancel).setOnClickListener { dismiss() }
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener is kept after it runs, so it runs again on each later onDismiss.
        dismissListener?.invoke()
    }

    companion object {
        fun newInstance(): BottomSheetCompleteProfileFragment = BottomSheetCompleteProfileFragment()
    }
}
