package com.lanmedor.sdk.data.eventbus;

/**
 * Asks a loop feed to scroll to a message.
 */
public class MessageScrollEvent {
    private String chatId;
    private String messageId;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
