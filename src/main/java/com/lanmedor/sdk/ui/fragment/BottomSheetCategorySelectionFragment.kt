package com.lanmedor.sdk.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Interests interruption sheet: "Done" completes the step, closing it otherwise does not; the
 * result goes to the setOnComplete callback once.
 */
class BottomSheetCategorySelectionFragment : BottomSheetDialogFragment() {
    private var onComplete: ((Boolean) -> Unit)? = null
    private var completed = false

    fun setOnComplete(onComplete: (Boolean) -> Unit) {
        this.onComplete = onComplete
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val done = Button(requireContext()).apply {
            text = getString(android.R.string.ok)
            setOnClickListener {
                completed = true
                dismiss()
            }
        }
        return LinearLayout(requireContext()).apply { addView(done) }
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
