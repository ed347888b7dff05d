package com.lanmedor.sdk.data.model;

import com.lanmedor.sdk.core.interfaces.ResponseListener;

/** Result of MessageModel.readVideo: a failed read receipt may be sent again on a later play. */
class MessageModelReadVideoClosure implements ResponseListener {
    private final MessageModel message;

    MessageModelReadVideoClosure(MessageModel message) {
        this.message = message;
    }

    @Override
    public void onSuccess(String response) {
    }

    @Override
    public void onFailure(String error) {
        message.setRead(false);
    }
}
