package com.lanmedor.sdk.core.enums;

/**
 * Conversation type of a video, sent with view-video calls and as the `conv_type` extra.
 */
public enum VideoConvType {
    LOOP("loop");

    private final String value;

    VideoConvType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
