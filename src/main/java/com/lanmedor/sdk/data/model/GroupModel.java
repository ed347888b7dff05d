/*
 * Gson bean for a loop's metadata. The four counters arrive and stay as Strings, so callers must
 * parse them before any arithmetic or comparison, and a missing key leaves null rather than 0. A
 * welcome loop built by QueryDataHelper.getWelcomeLoopByCommunityId gets an empty GroupModel, so
 * every field there is null.
 */
package com.lanmedor.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/** Loop metadata: name, description, members and counters (parsed from the loop object). */
public class GroupModel implements Serializable {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Null, not empty, when the members key is absent, because no empty default is set.
     */
    @Expose
    @SerializedName("members")
    private ArrayList<MembersModel> members;
    @Expose
    @SerializedName("no_of_members")
    private String noOfMembers;
    @Expose
    @SerializedName("no_of_subscribers")
    private String noOfSubscribers;
    @Expose
    @SerializedName("no_of_videos")
    private String noOfVideos;
    @Expose
    @SerializedName("no_of_views")
    private String noOfViews;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<MembersModel> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<MembersModel> members) {
        this.members = members;
    }

    public String getNoOfMembers() {
        return noOfMembers;
    }

    public void setNoOfMembers(String noOfMembers) {
        this.noOfMembers = noOfMembers;
    }

    public String getNoOfSubscribers() {
        return noOfSubscribers;
    }

    public void setNoOfSubscribers(String noOfSubscribers) {
        this.noOfSubscribers = noOfSubscribers;
    }

    public String getNoOfVideos() {
        return noOfVideos;
    }

    public void setNoOfVideos(String noOfVideos) {
        this.noOfVideos = noOfVideos;
    }

    public String getNoOfViews() {
        return noOfViews;
    }

    public void setNoOfViews(String noOfViews) {
        this.noOfViews = noOfViews;
    }
}
