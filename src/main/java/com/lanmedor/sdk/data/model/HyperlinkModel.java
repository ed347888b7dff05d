package com.lanmedor.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A hyperlink token of a rich description ({"url": ..., "text": ...}). */
public class HyperlinkModel implements Serializable {
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("text")
    private String text;

    public String getUrl() {
        return url;
    }

    /** The text shown for the link: its text, else the url itself. */
    public String getText() {
        return text != null && !text.isEmpty() ? text : url;
    }
}
