/*
 * Gson fills the annotated fields from a loop's JSON, and most methods are plain accessors over
 * them. The convenience getters at the end all start from lastMessage(), which picks the final
 * element of messages, not latestMessages. Each then reads one field of that MessageModel, its
 * owner, its repost owner or that owner's brand. Each returns null, or false for
 * isRepostSourceAvailable, when messages is null or empty or a link in the chain is missing, so
 * callers need not check the list first.
 */
package com.lanmedor.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmedor.sdk.core.interfaces.ExploreViewModelInterface;
import java.io.Serializable;
import java.util.ArrayList;

/** A loop (conversation) as shown in feeds: ids, group, community, the user's membership and settings, its video messages, owner and pin state. */
public class LoopsModel implements Serializable, ExploreViewModelInterface {
    @Expose
    @SerializedName("chat_id")
    private String chatId;
    @Expose
    @SerializedName("group_id")
    private String groupId;
    @Expose
    @SerializedName("conv_type")
    private String convType;
    @Expose
    @SerializedName("group")
    private GroupModel group;
    @Expose
    @SerializedName("community")
    private CommunityModel community;
    @Expose
    @SerializedName("member_info")
    private MemberInfoModel memberInfo;
    @Expose
    @SerializedName("settings")
    private SettingsModel settings;
    @Expose
    @SerializedName("owner")
    private UserModel owner;
    @Expose
    @SerializedName("owner_id")
    private String ownerId;
    /**
     * messages feeds every derived getter below through lastMessage(); latestMessages is stored
     * separately and none of those getters read it.
     */
    @Expose
    @SerializedName("messages")
    private ArrayList<MessageModel> messages;
    @Expose
    @SerializedName("latest_messages")
    private ArrayList<MessageModel> latestMessages;
    @Expose
    @SerializedName("latest_message_at")
    private String latestMessageAt;
    /**
     * Kept as a String; Gson accepts either a JSON string or a JSON number here, and nothing in
     * this class parses the value.
     */
    @Expose
    @SerializedName("unread_message_count")
    private String unreadMessageCount;
    @Expose
    @SerializedName("comments_count")
    private String commentsCount;
    @Expose
    @SerializedName("share_url")
    private String shareUrl;
    /**
     * Boxed, so pinPosition and isPinned stay null when their key is absent, while the primitive
     * booleans below fall back to false.
     */
    @Expose
    @SerializedName("pin_position")
    private Integer pinPosition;
    @Expose
    @SerializedName("is_pinned")
    private Boolean isPinned;
    /**
     * Primitive: a response without is_subscriber reads as false, the same as an explicit false.
     */
    @Expose
    @SerializedName("is_subscriber")
    private boolean isSubscriber;
    @Expose
    @SerializedName("is_post_allowed")
    private boolean isPostAllowed;
    @Expose
    @SerializedName("is_view_allowed")
    private boolean isViewAllowed;
    @Expose
    @SerializedName("is_welcome_loop")
    private boolean isWelcomeLoop;
    @Expose
    @SerializedName("is_ai_generated_video")
    private boolean isAIGeneratedVideo;
    @Expose
    @SerializedName("scheduler")
    private SchedulerModel scheduler;
    @Expose
    @SerializedName("actions")
    private ArrayList<ActionModel> actionList;
    private String localVideoPath;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getConvType() {
        return convType;
    }

    public void setConvType(String convType) {
        this.convType = convType;
    }

    public GroupModel getGroup() {
        return group;
    }

    public void setGroup(GroupModel group) {
        this.group = group;
    }

    public CommunityModel getCommunity() {
        return community;
    }

    public void setCommunity(CommunityModel community) {
        this.community = community;
    }

    public MemberInfoModel getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(MemberInfoModel memberInfo) {
        this.memberInfo = memberInfo;
    }

    public SettingsModel getSettings() {
        return settings;
    }

    public void setSettings(SettingsModel settings) {
        this.settings = settings;
    }

    public UserModel getOwner() {
        return owner;
    }

    public void setOwner(UserModel owner) {
        this.owner = owner;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public ArrayList<MessageModel> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<MessageModel> messages) {
        this.messages = messages;
    }

    public ArrayList<MessageModel> getLatestMessages() {
        return latestMessages;
    }

    public void setLatestMessages(ArrayList<MessageModel> latestMessages) {
        this.latestMessages = latestMessages;
    }

    public String getLatestMessageAt() {
        return latestMessageAt;
    }

    public void setLatestMessageAt(String latestMessageAt) {
        this.latestMessageAt = latestMessageAt;
    }

    public String getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(String unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public String getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(String commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Integer getPinPosition() {
        return pinPosition;
    }

    public void setPinPosition(Integer pinPosition) {
        this.pinPosition = pinPosition;
    }

    public Boolean isPinned() {
        return isPinned;
    }

    public void setPinned(Boolean isPinned) {
        this.isPinned = isPinned;
    }

    public boolean isSubscriber() {
        return isSubscriber;
    }

    public void setSubscriber(boolean isSubscriber) {
        this.isSubscriber = isSubscriber;
    }

    public boolean isPostAllowed() {
        return isPostAllowed;
    }

    public void setPostAllowed(boolean isPostAllowed) {
        this.isPostAllowed = isPostAllowed;
    }

    public boolean isViewAllowed() {
        return isViewAllowed;
    }

    public void setViewAllowed(boolean isViewAllowed) {
        this.isViewAllowed = isViewAllowed;
    }

    public boolean isWelcomeLoop() {
        return isWelcomeLoop;
    }

    public void setWelcomeLoop(boolean isWelcomeLoop) {
        this.isWelcomeLoop = isWelcomeLoop;
    }

    public boolean isAIGeneratedVideo() {
        return isAIGeneratedVideo;
    }

    public void setAIGeneratedVideo(boolean isAIGeneratedVideo) {
        this.isAIGeneratedVideo = isAIGeneratedVideo;
    }

    public SchedulerModel getScheduler() {
        return scheduler;
    }

    public void setScheduler(SchedulerModel scheduler) {
        this.scheduler = scheduler;
    }

    public ArrayList<ActionModel> getActionList() {
        return actionList;
    }

    public void setActionList(ArrayList<ActionModel> actionList) {
        this.actionList = actionList;
    }

    public String getLocalVideoPath() {
        return localVideoPath;
    }

    public void setLocalVideoPath(String localVideoPath) {
        this.localVideoPath = localVideoPath;
    }

    /**
     * Reads the same field as isSubscriber(), so the two never disagree.
     */
    public boolean getSubscriber() {
        return isSubscriber;
    }

    /**
     * Reads the same field as isWelcomeLoop().
     */
    public boolean getWelcomeLoop() {
        return isWelcomeLoop;
    }

    /** The newest (last) message of the loop, or null. */
    private MessageModel lastMessage() {
        // Checks null before isEmpty() so an absent messages key does not throw; for a list of
        // three messages it returns messages.get(2).
        return messages == null || messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Null when there is no message or that message has no owner; getBrandObjForOwner builds on
     * this.
     */
    public MembersModel getMessageOwner() {
        MessageModel message = lastMessage();
        return message == null ? null : message.getOwner();
    }

    /**
     * Two null checks, one for no last message and one for a last message whose repost is null;
     * both give null, and otherwise the repost's owner comes back, which may itself be null.
     */
    public MembersModel getRepostOwner() {
        MessageModel message = lastMessage();
        return message == null || message.getRepostModel() == null ? null : message.getRepostModel().getOwner();
    }

    /**
     * Chains lastMessage, owner and brand; a missing link at any step yields null instead of
     * throwing.
     */
    public BrandModel getBrandObjForOwner() {
        MembersModel owner = getMessageOwner();
        return owner == null ? null : owner.getBrand();
    }

    /**
     * Same chain as getBrandObjForOwner but through the repost owner, so it is null for any last
     * message without a repost.
     */
    public BrandModel getBrandObjForRepostOwner() {
        MembersModel owner = getRepostOwner();
        return owner == null ? null : owner.getBrand();
    }

    /**
     * Raw description of the last message; getDescriptionDataForMessage returns the separate
     * description_data string, and this class does not combine them.
     */
    public String getDescriptionTextForMessage() {
        MessageModel message = lastMessage();
        return message == null ? null : message.getDescriptionText();
    }

    public String getDescriptionDataForMessage() {
        MessageModel message = lastMessage();
        return message == null ? null : message.getDescriptionData();
    }

    /** The mp4 file of the newest video (used for downloads). */
    public String getMp4Url() {
        // Returns mediaUrl even when the message also has an HLS url, unlike
        // MessageModel.getVideoURL, which prefers the HLS one.
        MessageModel message = lastMessage();
        return message == null ? null : message.getMediaUrl();
    }

    public String getRecordedByText() {
        MessageModel message = lastMessage();
        return message == null ? null : message.getRecordedByText();
    }

    /**
     * Returns false, not null, when there is no message, since the result is a primitive boolean.
     */
    public boolean isRepostSourceAvailable() {
        MessageModel message = lastMessage();
        return message != null && message.isRepostSourceAvailable();
    }

}
