package com.lanmedor.sdk.data.eventbus;

/**
 * Fires when the last post of a loop was deleted.
 */
public class DeleteLastPostEvent {
    private String chatId;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
}
