/*
 * Pairs a chat id with a subscribed flag. The flag defaults to false, so an event built without
 * setSubscribed(true) reports that the user is not subscribed.
 */
package com.lanmedor.sdk.data.eventbus;

/**
 * Fires when the user's subscription to a loop changed.
 */
public class ConversationSubscriptionChangeEvent {
    private String chatId;
    private boolean subscribed;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
