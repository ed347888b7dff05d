/*
 * A mutable holder for a chat id, a remove flag, a group model and two strings. Each stays null or
 * false until its setter runs, and each getter returns the stored reference as it is.
 */
package com.lanmedor.sdk.data.eventbus;

import com.lanmedor.sdk.data.model.GroupModel;

/**
 * Fires when a loop's display picture was uploaded (dpName, dpFile) or removed (remove).
 */
public class DpChangeEvent {
    private String chatId;
    /**
     * Nothing here ties this flag to dpName or dpFile. Those fields can be set or null whatever
     * the flag says, so readers should check it before using them.
     */
    private boolean remove;
    private GroupModel groupModel;
    private String dpName;
    private String dpFile;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public GroupModel getGroupModel() {
        return groupModel;
    }

    public void setGroupModel(GroupModel groupModel) {
        this.groupModel = groupModel;
    }

    public String getDpName() {
        return dpName;
    }

    public void setDpName(String dpName) {
        this.dpName = dpName;
    }

    public String getDpFile() {
        return dpFile;
    }

    public void setDpFile(String dpFile) {
        this.dpFile = dpFile;
    }
}
