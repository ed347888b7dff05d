/*
 * A callback taking a list position: it applies the selection there, scrolls the transcription
 * list to it, then refreshes the share button state and the lines-count label.
 */
package com.lanmedor.sdk.ui.activity

class TranscriptionShareActivitySetAdapterClosure(private val activity: TranscriptionShareActivity) : (Int) -> Unit {
    override fun invoke(position: Int) {
        activity.manageSelection(position)
        activity.binding.rvTranscriptions.scrollToPosition(position)
        activity.updateShareButtonState()
        activity.updateLinesCountLabel()
    }

}
