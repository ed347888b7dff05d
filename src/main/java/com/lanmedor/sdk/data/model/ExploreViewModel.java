/*
 * Wraps one feed entry as a type tag plus a generic payload; getObj and getModelInterface read the
 * same single field, and setObj and setModelInterface write it. Each display getter goes through
 * getLoop, which yields a loop only when the payload is a LoopsModel, and the message getters then
 * take that loop's first message. When the payload is not a LoopsModel, every derived getter
 * returns null. A loop without messages still yields its feed id and repost owner, but null for
 * all fields that come from the message.
 */
package com.lanmedor.sdk.data.model;

import android.text.TextUtils;

import com.lanmedor.sdk.core.enums.ExploreVideoType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One item of a feed list: its kind (type) and its payload (normally a LoopsModel whose
 * messages hold the video). The display fields are read from the payload.
 */
public class ExploreViewModel<T> implements Serializable {

    private ExploreVideoType type;
    private T obj;

    public ExploreVideoType getType() {
        return type;
    }

    public void setType(ExploreVideoType type) {
        this.type = type;
    }

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }

    public T getModelInterface() {
        return obj;
    }

    public void setModelInterface(T modelInterface) {
        this.obj = modelInterface;
    }

    /**
     * instanceof is also false for null, so an item with no payload gives null here and in every
     * getter built on it.
     */
    private LoopsModel getLoop() {
        return obj instanceof LoopsModel ? (LoopsModel) obj : null;
    }

    private MessageModel getMessage() {
        LoopsModel loop = getLoop();
        if (loop == null) return null;
        ArrayList<MessageModel> messages = loop.getMessages();
        if (messages == null || messages.isEmpty()) return null;
        // Only the first message is used; later messages of the loop never reach the display
        // getters.
        return messages.get(0);
    }

    /** The loop (chat) id of the item. */
    public String getFeedId() {
        LoopsModel loop = getLoop();
        return loop == null ? null : loop.getChatId();
    }

    /** The video (message) id of the item. */
    public String getConvId() {
        MessageModel message = getMessage();
        return message == null ? null : message.getMessageId();
    }

    public String getFeedURL() {
        MessageModel message = getMessage();
        return message == null ? null : message.getVideoURL();
    }

    public String getAdURL() {
        MessageModel message = getMessage();
        // Null when there is no message or the message has no ad config; otherwise it returns
        // adsURL, which may itself be null.
        if (message == null || message.getAdConfigModel() == null) return null;
        return message.getAdConfigModel().getAdsURL();
    }

    public String getFeedThumbnail() {
        MessageModel message = getMessage();
        return message == null ? null : message.getThumbnailUrl();
    }

    public String getGridThumbnail() {
        // The grid and the feed use the same thumbnail url.
        return getFeedThumbnail();
    }

    public String getShareURL() {
        MessageModel message = getMessage();
        return message == null ? null : message.getShareURL();
    }

    public String getSpriteImagePath() {
        MessageModel message = getMessage();
        return message == null ? null : message.getSpriteImagePath();
    }

    /** The url a clickable post opens, else the link of the video. */
    public String getLink() {
        MessageModel message = getMessage();
        if (message == null) return null;
        // TextUtils.isEmpty treats null and an empty value alike, so either one falls back to
        // getLink. A clickable url with any characters wins over the link.
        return TextUtils.isEmpty(message.getClickableURL()) ? message.getLink() : message.getClickableURL();
    }

    public String getNickName() {
        MessageModel message = getMessage();
        // The owner is null-checked as well, since a message may come without one.
        return message == null || message.getOwner() == null ? null : message.getOwner().getUserName();
    }

    public String getUserId() {
        MessageModel message = getMessage();
        return message == null || message.getOwner() == null ? null : message.getOwner().getUserId();
    }

    public String getRepostOwnerId() {
        LoopsModel loop = getLoop();
        // The repost owner is taken from the loop, not from its first message, so these two
        // getters work even when the loop has no messages.
        MembersModel owner = loop == null ? null : loop.getRepostOwner();
        return owner == null ? null : owner.getUserId();
    }

    public String getRepostOwnerName() {
        LoopsModel loop = getLoop();
        MembersModel owner = loop == null ? null : loop.getRepostOwner();
        return owner == null ? null : owner.getUserName();
    }
}
