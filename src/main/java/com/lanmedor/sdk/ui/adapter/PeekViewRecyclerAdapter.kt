/*
 * Shows long-press menu options inside a peek-and-pop popup and turns a release over one of them
 * into an action. Each view holder registers itself as the hold-and-release listener on the shared
 * PeekAndPop and adds its item view as a target. Holding over a row shows a tooltip with its text,
 * leaving hides it, and releasing hides it and dispatches on the option's text. Share, comment,
 * pin and edit go to the two optional callback interfaces, while report opens a reason sheet, logs
 * the reason and then shows a confirmation dialog.
 */
package com.lanmedor.sdk.ui.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.LongPressRecyclerActionInterface
import com.lanmedor.sdk.core.interfaces.LoopLongPressRecyclerActionInterface
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.peekandpop.PeekAndPop
import com.lanmedor.sdk.peekandpop.model.HoldAndReleaseView
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.util.ArrayList

/**
 * isMessageModel and messageModel are used only for the fallback share link and for event ids, and
 * videoPosition is passed unchanged to onComment and onEditPost.
 */
class PeekViewRecyclerAdapter(val peekAndPop: PeekAndPop, private val optionsData: ArrayList<String>, val context: Context,
                              val isMessageModel: Boolean = false, val messageModel: MessageModel? = null, val videoPosition: Int = 0,
                              val longPressRecyclerActionInterface: LongPressRecyclerActionInterface? = null,
                              val loopLongPressRecyclerActionInterface: LoopLongPressRecyclerActionInterface? = null):
    RecyclerView.Adapter<PeekViewRecyclerAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return optionsData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {


        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.peek_recycler_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = optionsData[position]
        // The color is chosen by comparing the displayed text with the localized report string,
        // the same test onRelease uses to open the report sheet.
        if (optionsData[position] == context.getString(R.string.report))
        {
            holder.textView.setTextColor(context.getColor(R.color.errorMain))
        }
        else
        {
            holder.textView.setTextColor(context.getColor(R.color.secondaryMain))
        }
        // The else branch matters because holders are recycled, so a row that was once last must
        // show its divider again; with three options, only position 2 hides it.
        if(position == optionsData.size -1) holder.viewDivider.visibility = View.GONE
        else holder.viewDivider.visibility = View.VISIBLE
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), PeekAndPop.OnHoldAndReleaseListener  {
        val textView: TextView = itemView.findViewById(R.id.tvOption)
        val viewDivider: View = itemView.findViewById(R.id.viewDivider)
        /**
         * Runs once per created holder, not per bind, so a recycled holder is not added to
         * holdAndReleaseViews a second time.
         */
        init {
            peekAndPop.setOnHoldAndReleaseListener(this)
            peekAndPop.holdAndReleaseViews.add(HoldAndReleaseView(itemView))
        }

        /**
         * Reads the text from the view PeekAndPop passes in, not from this holder's textView, so
         * the tooltip follows the reported view whichever holder gets the call.
         */
        override fun onHold(view: View?, position: Int) {
            val textView: TextView? = view?.findViewById(R.id.tvOption)
            // The tooltip is stored in the field so onLeave and onRelease can dismiss it; a new
            // hold replaces the reference, so only the latest tooltip can be dismissed through it.
            tooltip = SimpleTooltip.Builder(context)
                .anchorView(textView).text(textView?.text)
                .gravity(Gravity.TOP)
                .margin(context.resources.getDimension(R.dimen.dimen_5dp))
                .animated(true).isCustomTextAppearance(true)
                .arrowHeight(Utility.dpToPx(10f, context))
                .arrowWidth(Utility.dpToPx(10f, context))
                .arrowColor(context.resources.getColor(R.color.colorBlack,null))
                .backgroundColor(context.resources.getColor(R.color.colorBlack,null))
                .textColor(context.resources.getColor(R.color.colorWhite,null))
                .ignoreOverlay(true)
                .build()
            tooltip?.let { it.show() }
        }
        private var tooltip: SimpleTooltip? = null
            override fun onLeave(view: View?, position: Int) {
            tooltip?.let { it.dismiss() }
        }

        override fun onRelease(view: View?, position: Int) {
            val textView: TextView? = view?.findViewById(R.id.tvOption)
            tooltip?.let { it.dismiss() }
            // The released option's text selects the action, tested against string resources in
            // order; a title that matches none of them does nothing.
            val selectedTitle = (textView as TextView).text.toString()
            if(selectedTitle == context.getString(R.string.share)) {
                // A loop callback takes precedence; without one, the message link is shared only
                // when isMessageModel is true, otherwise the tap has no effect.
                if(loopLongPressRecyclerActionInterface != null) loopLongPressRecyclerActionInterface.onShare() else {
                    if (isMessageModel) {
                        Utility.shareVideoLink(
                            context,
                            messageModel?.shareURL,
                            messageModel?.messageId,
                            "loop",
                            "loop_detail"
                        )
                    }
                }
            } else if(selectedTitle == context.getString(R.string.comment)) longPressRecyclerActionInterface?.onComment(videoPosition)
            else if(selectedTitle == context.getString(R.string.report)) showReportSheet()
            else if(selectedTitle == context.getString(R.string.pin_to_loop)) longPressRecyclerActionInterface?.onLoopVideoPin(true)
            else if(selectedTitle == context.getString(R.string.unpin_from_loop)) longPressRecyclerActionInterface?.onLoopVideoPin(false)
            else if(selectedTitle == context.getString(R.string.edit_post)) longPressRecyclerActionInterface?.onEditPost(videoPosition)
            else if(selectedTitle == context.getString(R.string.pin_to_community)) loopLongPressRecyclerActionInterface?.onPin(true)
            else if(selectedTitle == context.getString(R.string.unpin_from_community)) loopLongPressRecyclerActionInterface?.onPin(false)
        }

        private fun showReportSheet() {
            // Inflating through the context cast to Activity requires the adapter to be given an
            // Activity context.
            val bottomSheetDialogReport = BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme)
            val bottomSheetView: View = (context as Activity).layoutInflater.inflate(R.layout.bottom_sheet_report_video, null)

            val radioGroup: RadioGroup = bottomSheetView.findViewById(R.id.radioGroup)
            val continueButton: CustomMaterialButton = bottomSheetView.findViewById(R.id.btnContinue)
            // Continue starts disabled and is enabled by the first checked reason, so by the time
            // it can be clicked the group has a checked button.
            continueButton.setEnableDisable(false)
            radioGroup.setOnCheckedChangeListener { group, checkedId -> enableButtonOnCheck(continueButton, group, checkedId) }
            // This holder is passed along so logging and the confirmation dialog run on it.
            continueButton.setOnClickListener { onReportSubmitted(bottomSheetDialogReport, radioGroup, bottomSheetView, this, it) }

            bottomSheetDialogReport.setContentView(bottomSheetView)

            bottomSheetDialogReport.setCancelable(true)
            // Only cancelling the sheet logs a close event; dismissing it after a submit does not
            // reach this listener.
            bottomSheetDialogReport.setOnCancelListener { onReportSheetCancelled(this, it) }
            bottomSheetDialogReport.show()
        }

        @Suppress("UNUSED_PARAMETER")
        private fun enableButtonOnCheck(continueButton: CustomMaterialButton, radioGroup: RadioGroup, checkedId: Int) {
            continueButton.setEnableDisable(true)
        }

        /**
         * The sheet is dismissed first, then the checked button's label becomes the "reason"
         * property of the "Video Reported" event, and only after logging is the confirmation
         * dialog shown.
         */
        private fun onReportSubmitted(bottomSheetDialogReport: BottomSheetDialog, radioGroup: RadioGroup, bottomSheetView: View, holder: ViewHolder, it: View) {
            bottomSheetDialogReport.dismiss()
            val checkedId = radioGroup.checkedRadioButtonId
            // Depends on the disabled continue button, since an unchecked group would give no
            // valid id here.
            val radioButton: RadioButton = bottomSheetView.findViewById(checkedId)
            val reason = radioButton.text.toString()
            val properties = Properties()
            properties["reason"] = reason
            holder.logEvent("Video Reported", properties)
            holder.showReportDialog()
        }

        private fun onReportSheetCancelled(holder: ViewHolder, dialogInterface: DialogInterface) {
            val properties = Properties()
            holder.logEvent("Report Video Closed", properties)
        }

        private fun showReportDialog() {
            // Builds a title-less dialog whose window is transparent and full width, so the look
            // comes from the dialog_common_new layout.
            val mDialog = Dialog(context)
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mDialog.setContentView(R.layout.dialog_common_new)

            mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // Cancelling the confirmation dialog calls a handler that does nothing, so no event is
            // logged for it.
            mDialog.setOnCancelListener { dialogInterface: DialogInterface? -> onReportDialogCancelled(dialogInterface) }
            mDialog.show()

            // The title, message and button are filled in from string resources after the layout
            // is set, replacing whatever text the layout has.
            val title: CustomTextView = mDialog.findViewById(R.id.dialog_title)
            val message: CustomTextView = mDialog.findViewById(R.id.dialog_message)
            val okButton: CustomMaterialButton = mDialog.findViewById(R.id.btnOkay)
            title.text = context.resources.getString(R.string.post_reported)
            message.text = context.resources.getString(R.string.report_review)
            okButton.text = context.resources.getString(R.string.txt_ok)
            // The OK button only dismisses the dialog and logs nothing.
            okButton.setOnClickListener { v: View -> dismissOnClick(mDialog, v) }
        }
        @Suppress("UNUSED_PARAMETER")
        private fun dismissOnClick(mDialog: Dialog, v: View?) {
            mDialog.dismiss()
        }
        @Suppress("UNUSED_PARAMETER")
        private fun onReportDialogCancelled(dialog: DialogInterface?) {

        }

        // Watch and swipe events are keyed by the message id, all others by the chat id
        private fun logEvent(event: String, properties: Properties) {
            // Both events sent from this holder, "Video Reported" and "Report Video Closed", fall
            // into the else branch, so they carry the chat id, or null when no messageModel was
            // given.
            when(event) {
                "Video Watched", "Swipe Down", "Swipe Up" -> {
                    properties["content_id"] = if(messageModel != null) messageModel.messageId else null
                }
                else -> {
                    properties["content_id"] = if(messageModel != null) messageModel.chatId else null

                }
            }
            // These three fields are fixed for every event from this holder, whatever option
            // triggered it.
            properties["content_category"] = "loop"
            properties["event_record_screen"] = "feed_loop"
            properties["event_target_screen"] = "none"
            // The finished properties, including content_id from the branch above, are handed to
            // the application-wide event sender together with the event name.
            GenuInApplication.getInstance().sendEventLogs(event, properties)
        }
    }
}
