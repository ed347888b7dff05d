/*
 * Gson bean nested in a message. A feed item's getAdURL reads adsURL from here, and adId and
 * adLinkOut describe the ad itself. The JSON keys differ from the field names, so changing a
 * @SerializedName value changes which response key is read.
 */
package com.lanmedor.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/** Ad settings of a video: the ad tag url, the playing ad's id and its click-through link-out. */
public class AdConfigModel implements Serializable {
    @Expose
    @SerializedName("ad_id")
    private String adId;
    @Expose
    @SerializedName("ads_url")
    private String adsURL;
    @Expose
    @SerializedName("ad_link_out")
    private LinkOutModel adLinkOut;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdsURL() {
        return adsURL;
    }

    public void setAdsURL(String adsURL) {
        this.adsURL = adsURL;
    }

    public LinkOutModel getAdLinkOut() {
        return adLinkOut;
    }

    public void setAdLinkOut(LinkOutModel adLinkOut) {
        this.adLinkOut = adLinkOut;
    }
}
