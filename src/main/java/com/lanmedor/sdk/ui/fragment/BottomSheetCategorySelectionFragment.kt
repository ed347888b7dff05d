/*
 * Presents a bottom sheet and reports once whether it was finished through its done button. The
 * click sets a flag before dismissing, and onDismiss passes that flag on, so every other way of
 * closing reports false. The callback is cleared after its first call, so a repeated dismiss
 * reports nothing.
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
 * Interests interruption sheet (layout bottom_sheet_category_selection): "OK" completes the step,
 * closing it otherwise does not; the result goes to the setOnComplete callback once.
 */
class BottomSheetCategorySelectionFragment : BottomSheetDialogFragment() {
    /**
     * Only held in memory. A sheet the framework recreates through its no-argument constructor
     * starts with no callback and completed false.
     */
    private var onComplete: ((Boolean) -> Unit)? = null
    private var completed = false

    fun setOnComplete(onComplete: (Boolean) -> Unit) {
        this.onComplete = onComplete
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottom_sheet_category_selection, container, false)
        view.findViewById<Button>(R.id.btnDone).setOnClickListener {
            completed = true
            dismiss()
        }
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onComplete?.invoke(completed)
        onComplete = null
    }

    companion object {
        fun newInstance(): BottomSheetCategorySelectionFragment = BottomSheetCategorySelectionFragment()
    }
}
