package com.lanmedor.sdk.data.eventbus;

/**
 * Fires when a loop was deleted, or left by the user (convLeave).
 */
public class ConversationDeleteEvent {
    private String chatId;
    private boolean convLeave;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public boolean isConvLeave() {
        return convLeave;
    }

    public void setConvLeave(boolean convLeave) {
        this.convLeave = convLeave;
    }
}
