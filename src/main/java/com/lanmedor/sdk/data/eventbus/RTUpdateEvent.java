/*
 * Carries one loop change over the event bus as a mutable bean: chatId names the loop, groupModel
 * and settingsModel hold its new metadata and settings, and the delete flag marks a removal.
 */
package com.lanmedor.sdk.data.eventbus;

import com.lanmedor.sdk.data.model.GroupModel;
import com.lanmedor.sdk.data.model.SettingsModel;

/**
 * Fires when a loop (round table) was updated or deleted.
 */
public class RTUpdateEvent {
    private String chatId;
    private GroupModel groupModel;
    private SettingsModel settingsModel;
    /**
     * Starts false; only an explicit setDelete(true) marks the loop as removed.
     */
    private boolean delete;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public GroupModel getGroupModel() {
        return groupModel;
    }

    public void setGroupModel(GroupModel groupModel) {
        this.groupModel = groupModel;
    }

    public SettingsModel getSettingsModel() {
        return settingsModel;
    }

    public void setSettingsModel(SettingsModel settingsModel) {
        this.settingsModel = settingsModel;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
