/*
 * Gson fills the four fields from the link, title, image and position keys, and the accessors pass
 * them through unchanged; being Serializable lets it travel inside a serialized LinkOutModel.
 */
package com.lanmedor.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/** One link inside a link-out. */
public class LinksModel implements Serializable {
    @Expose
    @SerializedName("link")
    private String link;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("image")
    private String image;
    /**
     * Boxed Integer, so a missing position key reads as null rather than 0.
     */
    @Expose
    @SerializedName("position")
    private Integer position;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
