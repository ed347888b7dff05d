/*
 * Carries one message change over the event bus as a mutable bean. A subscriber finds the post by
 * chatId and messageId, reads its new content from messageModel, and uses the two flags to tell a
 * deletion or an own send from a plain update.
 */
package com.lanmedor.sdk.data.eventbus;

import com.lanmedor.sdk.data.model.MessageModel;

/**
 * Fires when a message (post) of a loop was updated, deleted or newly sent.
 */
public class MessageUpdateEvent {
    private String chatId;
    private String messageId;
    private MessageModel messageModel;
    /**
     * Both flags start false, so an event whose sender calls neither setter reads as an update of
     * a post sent by someone else.
     */
    private boolean deleted;
    private boolean sentByMySelf;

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

    public MessageModel getMessageModel() {
        return messageModel;
    }

    public void setMessageModel(MessageModel messageModel) {
        this.messageModel = messageModel;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isSentByMySelf() {
        return sentByMySelf;
    }

    public void setSentByMySelf(boolean sentByMySelf) {
        this.sentByMySelf = sentByMySelf;
    }
}
