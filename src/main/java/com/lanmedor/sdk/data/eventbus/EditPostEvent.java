package com.lanmedor.sdk.data.eventbus;

import org.json.JSONObject;

/**
 * Fires when a post was edited; carries the edited message JSON.
 */
public class EditPostEvent {
    private JSONObject messageJsonObj;

    public JSONObject getMessageJsonObj() {
        return messageJsonObj;
    }

    public void setMessageJsonObj(JSONObject messageJsonObj) {
        this.messageJsonObj = messageJsonObj;
    }
}
