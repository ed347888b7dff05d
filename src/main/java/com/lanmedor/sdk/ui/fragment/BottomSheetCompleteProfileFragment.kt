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
 * "Complete your profile" interruption sheet. The image-change listener is told when the picture
 * changes; the dismiss listener when the sheet closes.
 */
class BottomSheetCompleteProfileFragment : BottomSheetDialogFragment() {
    private var imageChangeListener: (() -> Unit)? = null
    private var dismissListener: (() -> Unit)? = null

    /** Keeps the first listener given. */
    fun setImageChangeListenerIfNeeded(listener: () -> Unit) {
        if (imageChangeListener == null) imageChangeListener = listener
    }

    fun setOnDismiss(listener: () -> Unit) {
        dismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val close = Button(requireContext()).apply {
            text = getString(android.R.string.cancel)
            setOnClickListener { dismiss() }
        }
        return LinearLayout(requireContext()).apply { addView(close) }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    companion object {
        fun newInstance(): BottomSheetCompleteProfileFragment = BottomSheetCompleteProfileFragment()
    }
}
