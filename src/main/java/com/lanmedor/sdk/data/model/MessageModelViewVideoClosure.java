package com.lanmedor.sdk.data.model;

import com.lanmedor.sdk.core.interfaces.ResponseListener;

/** Result of MessageModel.viewVideo: a failed count may be sent again on a later play. */
class MessageModelViewVideoClosure implements ResponseListener {
    private final MessageModel message;

    MessageModelViewVideoClosure(MessageModel message) {
        this.message = message;
    }

    @Override
    public void onSuccess(String response) {
    }

    @Override
    public void onFailure(String error) {
        message.setViewCountUpdated(false);
    }
}
