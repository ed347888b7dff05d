/*
 * Gson fills each private field from the JSON key named in its @SerializedName, and the getters
 * and setters read and write those fields directly, with no checks or derived values. Being
 * Serializable, a whole link-out can go through Java serialization together with its list of
 * LinksModel entries.
 */
package com.lanmedor.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/** A link-out of a video: an optional call to action and a list of links. */
public class LinkOutModel implements Serializable {
    /**
     * A primitive int, so a response without linkout_id leaves it at 0 rather than null.
     */
    @Expose
    @SerializedName("linkout_id")
    private int linkoutId;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("links")
    private ArrayList<LinksModel> links;
    /**
     * Boxed Boolean: it stays null when is_cta_enabled is missing, where a primitive would have
     * read false, so a caller has to check for null before unboxing it.
     */
    @Expose
    @SerializedName("is_cta_enabled")
    private Boolean isCTAEnabled;
    @Expose
    @SerializedName("cta_text")
    private String ctaText;
    @Expose
    @SerializedName("cta_link")
    private String ctaLink;
    @Expose
    @SerializedName("cta_btn_text")
    private String ctaBtnText;
    @Expose
    @SerializedName("cta_btn_color")
    private String ctaBtnColor;
    @Expose
    @SerializedName("cta_text_color")
    private String ctaTextColor;

    public int getLinkoutId() {
        return linkoutId;
    }

    public void setLinkoutId(int linkoutId) {
        this.linkoutId = linkoutId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this model; it is null
     * when the response had no links key.
     */
    public ArrayList<LinksModel> getLinks() {
        return links;
    }

    public void setLinks(ArrayList<LinksModel> links) {
        this.links = links;
    }

    public Boolean isCTAEnabled() {
        return isCTAEnabled;
    }

    public void setCTAEnabled(Boolean isCTAEnabled) {
        this.isCTAEnabled = isCTAEnabled;
    }

    public String getCtaText() {
        return ctaText;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public String getCtaLink() {
        return ctaLink;
    }

    public void setCtaLink(String ctaLink) {
        this.ctaLink = ctaLink;
    }

    public String getCtaBtnText() {
        return ctaBtnText;
    }

    public void setCtaBtnText(String ctaBtnText) {
        this.ctaBtnText = ctaBtnText;
    }

    public String getCtaBtnColor() {
        return ctaBtnColor;
    }

    public void setCtaBtnColor(String ctaBtnColor) {
        this.ctaBtnColor = ctaBtnColor;
    }

    public String getCtaTextColor() {
        return ctaTextColor;
    }

    public void setCtaTextColor(String ctaTextColor) {
        this.ctaTextColor = ctaTextColor;
    }
}
