/*
 * Gson bean for a community: annotated fields map to response keys, and the rest change only
 * through setters. It is Serializable together with its CommunitySetupModel and its LoopsModel
 * lists. description has a getter but no setter, so only parsing fills it.
 */
package com.lanmedor.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/** A community (group of loops): ids, description, look, the user's role, welcome loop, setup steps and social links (set from data.social_links). */
public class CommunityModel implements Serializable {
    @Expose
    @SerializedName("community_id")
    private String communityId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("handle")
    private String handle;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("dp")
    private String dp;
    @Expose
    @SerializedName("color_code")
    private String colorCode;
    @Expose
    @SerializedName("text_color_code")
    private String textColorCode;
    /**
     * type, role and loggedInUserRole are primitive ints: an absent key leaves 0, which cannot be
     * told apart from a real 0.
     */
    @Expose
    @SerializedName("type")
    private int type;
    @Expose
    @SerializedName("role")
    private int role;
    /**
     * Parsed from its own key, independently of role; this class does no mapping between the two
     * int codes.
     */
    @Expose
    @SerializedName("logged_in_user_role")
    private int loggedInUserRole;
    @Expose
    @SerializedName("welcome_loop_id")
    private String welcomeLoopId;
    /**
     * A boxed Integer, unlike the int fields, so a missing pinned_groups_count stays null and
     * callers that unbox it must check for null first.
     */
    @Expose
    @SerializedName("pinned_groups_count")
    private Integer pinnedGroupsCount;
    /**
     * Parsed from community_setup into a CommunitySetupModel, whose steps list may itself be null.
     */
    @Expose
    @SerializedName("community_setup")
    private CommunitySetupModel communitySetupModel;
    /**
     * Starts as an empty list, so a new instance does not return null here; setChats can still
     * store null.
     */
    @Expose
    @SerializedName("chats")
    private ArrayList<LoopsModel> chats = new ArrayList<>();
    /**
     * Not mapped to any JSON key; it starts empty and changes only through setFilteredLoops.
     */
    private ArrayList<LoopsModel> filteredLoops = new ArrayList<>();
    private String redditId;
    private String redditUrl;
    private String discordId;
    private String twitterId;
    private String twitterURL;
    private String linkedinId;
    private String linkedinURL;
    private String instaId;
    private String instaURL;
    private String socialWebURL;
    /**
     * Private with no setter; it is read only through getText, which falls back to name.
     */
    @Expose
    @SerializedName("text")
    private String text;

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getDescription() {
        return description;
    }

    public String getDp() {
        return dp;
    }

    public void setDp(String dp) {
        this.dp = dp;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getTextColorCode() {
        return textColorCode;
    }

    public void setTextColorCode(String textColorCode) {
        this.textColorCode = textColorCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getLoggedInUserRole() {
        return loggedInUserRole;
    }

    public void setLoggedInUserRole(int loggedInUserRole) {
        this.loggedInUserRole = loggedInUserRole;
    }

    public String getWelcomeLoopId() {
        return welcomeLoopId;
    }

    public void setWelcomeLoopId(String welcomeLoopId) {
        this.welcomeLoopId = welcomeLoopId;
    }

    public Integer getPinnedGroupsCount() {
        return pinnedGroupsCount;
    }

    public void setPinnedGroupsCount(Integer pinnedGroupsCount) {
        this.pinnedGroupsCount = pinnedGroupsCount;
    }

    public CommunitySetupModel getCommunitySetupModel() {
        return communitySetupModel;
    }

    public void setCommunitySetupModel(CommunitySetupModel communitySetupModel) {
        this.communitySetupModel = communitySetupModel;
    }

    public ArrayList<LoopsModel> getChats() {
        return chats;
    }

    public void setChats(ArrayList<LoopsModel> chats) {
        this.chats = chats;
    }

    public ArrayList<LoopsModel> getFilteredLoops() {
        return filteredLoops;
    }

    public void setFilteredLoops(ArrayList<LoopsModel> filteredLoops) {
        this.filteredLoops = filteredLoops;
    }

    public String getRedditId() {
        return redditId;
    }

    public void setRedditId(String redditId) {
        this.redditId = redditId;
    }

    public String getRedditUrl() {
        return redditUrl;
    }

    public void setRedditUrl(String redditUrl) {
        this.redditUrl = redditUrl;
    }

    public String getDiscordId() {
        return discordId;
    }

    public void setDiscordId(String discordId) {
        this.discordId = discordId;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }

    public String getTwitterURL() {
        return twitterURL;
    }

    public void setTwitterURL(String twitterURL) {
        this.twitterURL = twitterURL;
    }

    public String getLinkedinId() {
        return linkedinId;
    }

    public void setLinkedinId(String linkedinId) {
        this.linkedinId = linkedinId;
    }

    public String getLinkedinURL() {
        return linkedinURL;
    }

    public void setLinkedinURL(String linkedinURL) {
        this.linkedinURL = linkedinURL;
    }

    public String getInstaId() {
        return instaId;
    }

    public void setInstaId(String instaId) {
        this.instaId = instaId;
    }

    public String getInstaURL() {
        return instaURL;
    }

    public void setInstaURL(String instaURL) {
        this.instaURL = instaURL;
    }

    public String getSocialWebURL() {
        return socialWebURL;
    }

    public void setSocialWebURL(String socialWebURL) {
        this.socialWebURL = socialWebURL;
    }

    /** The text shown for a mention of this community in a description. */
    public String getText() {
        // Example: with text null and name Runners the result is Runners. With text Run club the
        // result is Run club, whatever name holds. When both are null the result is null.
        return text != null && !text.isEmpty() ? text : name;
    }
}
