package com.lanmedor.sdk.data.eventbus;

/**
 * Cancels the pending display-picture upload of a chat (UploadWorker listens).
 */
public class CancelDpEvent {
    private String chatId;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
}
