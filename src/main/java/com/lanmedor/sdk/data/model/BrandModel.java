/*
 * Gson bean for one brand. It is Serializable, and so is each CommunityModel it holds, so Java
 * serialization can write the brand together with its communities list.
 */
package com.lanmedor.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/** A brand (tenant) with its id, system user and communities. */
public class BrandModel implements Serializable {
    /**
     * brandId is a primitive int, so an absent brand_id parses as 0 rather than null.
     */
    @Expose
    @SerializedName("brand_id")
    private int brandId;
    @Expose
    @SerializedName("brand_system_user_id")
    private String brandSystemUserId;
    @Expose
    @SerializedName("name")
    private String name;
    /**
     * Null when the response has no communities key, because no empty default is set.
     */
    @Expose
    @SerializedName("communities")
    private ArrayList<CommunityModel> communities;

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getBrandSystemUserId() {
        return brandSystemUserId;
    }

    public void setBrandSystemUserId(String brandSystemUserId) {
        this.brandSystemUserId = brandSystemUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<CommunityModel> getCommunities() {
        return communities;
    }

    public void setCommunities(ArrayList<CommunityModel> communities) {
        this.communities = communities;
    }
}
