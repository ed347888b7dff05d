/*
 * Pins and unpins videos in a chat and loops in a community, sending each change as a POST with a
 * JSON body through BaseAPIService. Before a pin is sent, the current pin count is compared with a
 * limit from SDKSettings. When the count equals the limit, a confirmation dialog opens instead,
 * and confirming calls the same pin method again in a way that skips the check. Loop pin successes
 * are broadcast as a LoopPinUnpinEvent on the default EventBus, while video pin responses go to a
 * PinVideoListener built from the pin flag and the message.
 */
package com.lanmedor.sdk.common

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.eventbus.LoopPinUnpinEvent
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.customview.CustomTextView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class LoopVideoPinUnpinManager {
    companion object {
        /**
         * Builds the video pin limit dialog from the shared simple dialog layout; the caller's
         * arguments are kept only for the Yes handler, which forwards them to confirmPinVideo.
         */
        fun showPinVideoLimitDialog(
            context: Context,
            messageModel: MessageModel,
            chatId: String,
            currentPinCount: Int,
            isShowProgress: Boolean
        ) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.common_simple_dialog_new)
            val window = dialog.window!!
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame, and the window spans the full width.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.show()
            val tvTitle = dialog.findViewById<CustomTextView>(R.id.dialog_title)
            val tvMessage = dialog.findViewById<CustomTextView>(R.id.dialog_message)
            val tvCancel = dialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
            val tvYes = dialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)
            tvTitle.text = context.resources.getString(R.string.pin_limit_alert)
            val msg = context.resources.getString(R.string.pin_limit_desc)
            // The description resource is a format string whose placeholder is filled with the
            // video pin limit, read again here rather than passed in.
            tvMessage.text = java.lang.String.format(msg, SDKSettings.getVideoPinCountLimit(context))
            tvYes.text = context.resources.getString(R.string.pin_to_loop)
            tvCancel.text = context.resources.getString(R.string.cancel)
            tvCancel.setOnClickListener { view -> dismissPinLimitDialog(dialog, view) }
            tvYes.setOnClickListener { view ->
                confirmPinVideo(
                    dialog,
                    context,
                    messageModel,
                    chatId,
                    currentPinCount,
                    isShowProgress,
                    view
                )
            }
        }

        private fun dismissPinLimitDialog(dialog: Dialog, view: View) = dialog.dismiss()

        fun pinVideo(
            context: Context,
            isPin: Boolean,
            messageModel: MessageModel,
            chatId: String,
            currentPinCount: Int,
            isShowProgress: Boolean
        ) {
            // Only an exact match with the limit opens the dialog: with a limit of 5, a pin at
            // count 5 shows it, while a pin at count 4, or any unpin, goes straight to the
            // request.
            if (isPin && currentPinCount == SDKSettings.getVideoPinCountLimit(context)) {
                showPinVideoLimitDialog(
                    context,
                    messageModel,
                    chatId,
                    currentPinCount,
                    isShowProgress
                )
            } else {
                val jsonObject = JSONObject()
                jsonObject.put("chat_id", chatId)
                // The message id, not the chat id, is sent as conversation_id; the chat id goes
                // under chat_id.
                jsonObject.put("conversation_id", messageModel.getMessageId())
                jsonObject.put("pin", isPin)
                // isShowProgress is forwarded unchanged here, while pinLoop always passes true in
                // the same position.
                BaseAPIService(
                    context, "conversation/video/pin",
                    Utility.getRequestBody(jsonObject.toString()), true,
                    PinVideoListener(isPin, messageModel),
                    "POST",
                    isShowProgress
                )
            }
        }

        /**
         * Dismisses the limit dialog and pins the video anyway, passing a pin count
         * one below the limit so the request is sent.
         */
        private fun confirmPinVideo(
            dialog: Dialog, context: Context, messageModel: MessageModel,
            chatId: String, currentPinCount: Int, isShowProgress: Boolean, view: View
        ) {
            dialog.dismiss()
            pinVideo(context, true, messageModel, chatId, currentPinCount - 1, isShowProgress)
        }

        fun pinLoop(
            context: Context,
            isPin: Boolean,
            currentPinCount: Int,
            chatId: String,
            communityId: String,
            force: Boolean = false
        ) {
            // force skips the limit check and defaults to false; the dialog's Yes callback calls
            // this method again with true. Example: with a limit of 3, a pin at count 3 opens the
            // dialog, and Yes calls pinLoop with force true, which reaches the request.
            if (isPin && currentPinCount == SDKSettings.getLoopPinCountLimit(context)
                && !force
            ) {
                showPinGroupLimitDialog(context) {
                    pinLoop(context, true, currentPinCount, chatId, communityId, true)
                }
            } else {
                val jsonObject = JSONObject()
                // Here the chat id itself is sent as conversation_id, together with the community
                // uuid and the pinned flag.
                jsonObject.put("conversation_id", chatId)
                jsonObject.put("community_uuid", communityId)
                jsonObject.put("is_pinned", isPin)
                BaseAPIService(
                    context,
                    "conversation/order",
                    Utility.getRequestBody(jsonObject.toString()),
                    true,
                    object : ResponseListener {
                        override fun onSuccess(response: String) {
                            // The event carries the direction, conversation and community captured
                            // by this call, so subscribers can tell which loop changed.
                            val loopPinUnpinEvent = LoopPinUnpinEvent()
                            loopPinUnpinEvent.isPin = isPin
                            loopPinUnpinEvent.chatId = chatId
                            loopPinUnpinEvent.communityId = communityId
                            EventBus.getDefault().post(loopPinUnpinEvent)
                        }

                        // A failure posts no event, and nothing else is done here.
                        override fun onFailure(error: String) { }
                    },
                    "POST",
                    true
                )
            }
        }

        /**
         * Uses the same layout and window setup as the video limit dialog, with the loop limit and
         * group texts. The confirm action is a callback, so pinLoop decides what runs on Yes.
         */
        private fun showPinGroupLimitDialog(
            context: Context,
            function: () -> Unit
        ) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.common_simple_dialog_new)
            val window = dialog.window!!
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.show()
            val tvTitle = dialog.findViewById<CustomTextView>(R.id.dialog_title)
            val tvMessage = dialog.findViewById<CustomTextView>(R.id.dialog_message)
            val tvCancel = dialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
            val tvYes = dialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)
            tvTitle.text = context.resources.getString(R.string.pin_limit_alert)
            val msg = context.resources.getString(R.string.pin_group_limit_desc)
            tvMessage.text = java.lang.String.format(msg, SDKSettings.getLoopPinCountLimit(context))
            tvYes.text = context.resources.getString(R.string.pin_group)
            tvCancel.text = context.resources.getString(R.string.cancel)
            tvCancel.setOnClickListener { view -> dismissPinGroupDialog(dialog, view) }
            tvYes.setOnClickListener { view -> confirmPinGroup(dialog, function, view) }
        }

        private fun dismissPinGroupDialog(dialog: Dialog, view: View) = dialog.dismiss()

        private fun confirmPinGroup(
            dialog: Dialog, onConfirm: () -> Unit, view: View
        ) {
            // The dialog is closed before the callback runs, so the pinLoop call that follows does
            // not leave this dialog open behind its request.
            dialog.dismiss()
            onConfirm()
        }
    }
}
