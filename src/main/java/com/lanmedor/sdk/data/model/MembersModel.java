/*
 * Gson fills a member from JSON, and the accessors pass the fields through unchanged, except
 * getText, which builds a display fallback. Both user_id and member_id feed userId, so the same
 * class reads payloads that name the id either way.
 */
package com.lanmedor.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/** A user as a member or owner inside loop data (video owner, repost owner, loop members, mentions). */
public class MembersModel implements Serializable {
    /**
     * Gson reads either user_id or member_id into userId and writes it back as user_id; if both
     * keys are present, the one that comes later in the JSON wins.
     */
    @Expose
    @SerializedName(value = "user_id", alternate = {"member_id"})
    private String userId;
    /**
     * The JSON key is nickname, not name; the name key fills the separate name field below.
     */
    @Expose
    @SerializedName("nickname")
    private String userName;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("is_avatar")
    private Boolean isAvatar;
    @Expose
    @SerializedName("profile_image")
    private String profileImage;
    @Expose
    @SerializedName("profile_image_s")
    private String profileImageS;
    @Expose
    @SerializedName("role")
    private String memberRole;
    @Expose
    @SerializedName("brand")
    private BrandModel brand;
    @Expose
    @SerializedName("text")
    private String text;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean isAvatar() {
        return isAvatar;
    }

    public void setAvatar(Boolean isAvatar) {
        this.isAvatar = isAvatar;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getProfileImageS() {
        return profileImageS;
    }

    public void setProfileImageS(String profileImageS) {
        this.profileImageS = profileImageS;
    }

    public String getMemberRole() {
        return memberRole;
    }

    public void setMemberRole(String memberRole) {
        this.memberRole = memberRole;
    }

    public BrandModel getBrand() {
        return brand;
    }

    public void setBrand(BrandModel brand) {
        this.brand = brand;
    }

    /** The text shown for a mention of this member in a description. */
    public String getText() {
        // Uses text only when it is non-null and non-empty; otherwise it prefixes userName, so
        // text "" with userName "sam" gives "@sam", and a null userName gives "@null".
        return text != null && !text.isEmpty() ? text : "@" + userName;
    }
}
