/*
 * Holds the logged-in user's profile as private fields that Gson reads and writes under the keys
 * named in each @SerializedName, with a getter and setter per field and no logic beyond that. A
 * key absent from the JSON leaves an object field null and a primitive field 0 or false. It
 * implements Serializable, so Java serialization can write it whole, as long as the BrandModel it
 * holds is serializable as well.
 */
package com.lanmedor.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/** The logged-in user (users/mini_profile data, cached as JSON in the user_object preference). */
public class UserModel implements Serializable {
    @Expose
    @SerializedName("user_id")
    private String userId;
    @Expose
    @SerializedName("nickname")
    private String nickname;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("bio")
    private String bio;
    @Expose
    @SerializedName("profile_image")
    private String profileImage;
    /**
     * Boxed Boolean, unlike the other flags: with no is_avatar key it stays null, and isAvatar()
     * returns that null, so a caller that unboxes it must check for null first.
     */
    @Expose
    @SerializedName("is_avatar")
    private Boolean isAvatar;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("birthday")
    private String birthday;
    /**
     * The nested brand object, parsed by Gson into a BrandModel; null when the JSON has no brand
     * key.
     */
    @Expose
    @SerializedName("brand")
    private BrandModel brand;
    /**
     * The field name differs from its key ks_cb_request_status; it is 0 when the key is missing,
     * so a status of 0 can't be told apart from an absent one.
     */
    @Expose
    @SerializedName("ks_cb_request_status")
    private int cbRequestStatus;
    @Expose
    @SerializedName("onboarding_topics")
    private boolean onboardingTopics;
    /**
     * Read from the key brand_guidelines, which differs from the field and accessor names.
     */
    @Expose
    @SerializedName("brand_guidelines")
    private boolean isBrandGuidelinesAccept;
    @Expose
    @SerializedName("is_username_generated")
    private boolean isUsernameGenerated;
    @Expose
    @SerializedName("is_email_verified")
    private boolean isEmailVerified;
    @Expose
    @SerializedName("is_brand_system_user")
    private boolean isBrandSystemUser;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    /**
     * May return null (see the field); the Boolean return type passes that null on rather than
     * turning it into false.
     */
    public Boolean isAvatar() {
        return isAvatar;
    }

    public void setAvatar(Boolean isAvatar) {
        this.isAvatar = isAvatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public BrandModel getBrand() {
        return brand;
    }

    public void setBrand(BrandModel brand) {
        this.brand = brand;
    }

    public int getCbRequestStatus() {
        return cbRequestStatus;
    }

    public void setCbRequestStatus(int cbRequestStatus) {
        this.cbRequestStatus = cbRequestStatus;
    }

    /**
     * The only boolean getter here with a get prefix instead of is; Gson doesn't go through it, as
     * it reads the field directly.
     */
    public boolean getOnboardingTopics() {
        return onboardingTopics;
    }

    public void setOnboardingTopics(boolean onboardingTopics) {
        this.onboardingTopics = onboardingTopics;
    }

    public boolean isBrandGuidelinesAccept() {
        return isBrandGuidelinesAccept;
    }

    public void setBrandGuidelinesAccept(boolean isBrandGuidelinesAccept) {
        this.isBrandGuidelinesAccept = isBrandGuidelinesAccept;
    }

    public boolean isUsernameGenerated() {
        return isUsernameGenerated;
    }

    public void setUsernameGenerated(boolean isUsernameGenerated) {
        this.isUsernameGenerated = isUsernameGenerated;
    }

    public boolean isEmailVerified() {
        return isEmailVerified;
    }

    public void setEmailVerified(boolean isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
    }

    public boolean isBrandSystemUser() {
        return isBrandSystemUser;
    }

    public void setBrandSystemUser(boolean isBrandSystemUser) {
        this.isBrandSystemUser = isBrandSystemUser;
    }

    /** The user name shown as "@name": the nickname. */
    public String getUserName() {
        // Returns the same field as getNickname, so setNickname changes both and both are null
        // together.
        return nickname;
    }

}
