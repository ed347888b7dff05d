/*
 * Gson fills the annotated fields from a post's JSON, while four unannotated fields hold
 * client-side play count and one-shot flags. Most methods are accessors. setSparkStatus keeps
 * sparkCount in step with isSparked, getVideoURL picks the stream, and two methods fetch images
 * ahead of use. viewVideo and readVideo each raise their flag first and then send a POST through
 * BaseAPIService, so later calls return early; MessageModelReadVideoClosure clears isRead again
 * when the read request fails.
 */
package com.lanmedor.sdk.data.model;

import android.content.Context;
import android.text.TextUtils;
import com.bumptech.glide.Glide;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/** One video post (message) of a loop: ids, media urls, owner, counters, flags, description, link-outs, ad config and repost info. */
public class MessageModel implements Serializable {
    @Expose
    @SerializedName("message_id")
    private String messageId;
    @Expose
    @SerializedName("chat_id")
    private String chatId;
    @Expose
    @SerializedName("group_id")
    private String groupId;
    @Expose
    @SerializedName("community_id")
    private String communityId;
    @Expose
    @SerializedName("message_at")
    private String messageAt;
    @Expose
    @SerializedName("owner")
    private MembersModel owner;
    @Expose
    @SerializedName("repost")
    private RepostModel repostModel;
    /**
     * Both urls are kept; getVideoURL picks between them, while LoopsModel.getMp4Url reads
     * mediaUrl alone.
     */
    @Expose
    @SerializedName("media_url")
    private String mediaUrl;
    @Expose
    @SerializedName("media_url_m3u8")
    private String mediaUrlM3U8;
    @Expose
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    /**
     * downloadSpriteImage opens this with java.net.URL and names the cached file after its last
     * path segment.
     */
    @Expose
    @SerializedName("sprite_image_path")
    private String spriteImagePath;
    @Expose
    @SerializedName("share_url")
    private String shareURL;
    @Expose
    @SerializedName("clickable_url")
    private String clickableURL;
    @Expose
    @SerializedName("link")
    private String link;
    @Expose
    @SerializedName("description")
    private String descriptionText;
    @Expose
    @SerializedName("description_data")
    private String descriptionData;
    @Expose
    @SerializedName("recorded_by_text")
    private String recordedByText;
    /**
     * Kept as a String, but setSparkStatus parses it as a long, so it must hold plain base-10
     * digits whenever the spark state changes.
     */
    @Expose
    @SerializedName("spark_count")
    private String sparkCount;
    @Expose
    @SerializedName("is_sparked")
    private boolean isSparked;
    @Expose
    @SerializedName("no_of_comments")
    private String noOfComments;
    @Expose
    @SerializedName("is_transcribed")
    private boolean isTranscribed;
    @Expose
    @SerializedName("is_video_deleted")
    private boolean isVideoDeleted;
    @Expose
    @SerializedName("is_read")
    private boolean isRead;
    @Expose
    @SerializedName("is_repost_source_available")
    private boolean isRepostSourceAvailable;
    /**
     * Filled only by deserialization: there is a getter but no setter.
     */
    @Expose
    @SerializedName("pin_position")
    private Integer pinPosition;
    @Expose
    @SerializedName("video_upload_status")
    private int videoUploadStatus;
    /**
     * Boxed Integer, so it stays null when linkouts_id is missing, unlike the int linkoutId inside
     * each LinkOutModel.
     */
    @Expose
    @SerializedName("linkouts_id")
    private Integer linkOutsId;
    @Expose
    @SerializedName("linkouts")
    private ArrayList<LinkOutModel> linkOuts;
    @Expose
    @SerializedName("is_linkouts_in_app_browser")
    private boolean isLinkOutsInAppBrowser;
    @Expose
    @SerializedName("ad_config")
    private AdConfigModel adConfigModel;
    private int videoPlayCount;
    private boolean isEventLogged;
    private boolean isLinkoutTimerInitiated;
    /**
     * viewVideo sets this before sending, so a second call returns early even while the first
     * request is still in flight.
     */
    private boolean isViewCountUpdated;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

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

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getMessageAt() {
        return messageAt;
    }

    public void setMessageAt(String messageAt) {
        this.messageAt = messageAt;
    }

    public MembersModel getOwner() {
        return owner;
    }

    public void setOwner(MembersModel owner) {
        this.owner = owner;
    }

    public RepostModel getRepostModel() {
        return repostModel;
    }

    public void setRepostModel(RepostModel repostModel) {
        this.repostModel = repostModel;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaUrlM3U8() {
        return mediaUrlM3U8;
    }

    public void setMediaUrlM3U8(String mediaUrlM3U8) {
        this.mediaUrlM3U8 = mediaUrlM3U8;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getSpriteImagePath() {
        return spriteImagePath;
    }

    public void setSpriteImagePath(String spriteImagePath) {
        this.spriteImagePath = spriteImagePath;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public String getClickableURL() {
        return clickableURL;
    }

    public void setClickableURL(String clickableURL) {
        this.clickableURL = clickableURL;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public String getDescriptionData() {
        return descriptionData;
    }

    public void setDescriptionData(String descriptionData) {
        this.descriptionData = descriptionData;
    }

    public String getRecordedByText() {
        return recordedByText;
    }

    public void setRecordedByText(String recordedByText) {
        this.recordedByText = recordedByText;
    }

    public String getSparkCount() {
        return sparkCount;
    }

    public void setSparkCount(String sparkCount) {
        this.sparkCount = sparkCount;
    }

    public boolean isSparked() {
        return isSparked;
    }

    /**
     * Sets the flag alone and leaves sparkCount untouched; setSparkStatus is the variant that also
     * moves the count.
     */
    public void setSparked(boolean isSparked) {
        this.isSparked = isSparked;
    }

    public String getNoOfComments() {
        return noOfComments;
    }

    public void setNoOfComments(String noOfComments) {
        this.noOfComments = noOfComments;
    }

    public boolean isTranscribed() {
        return isTranscribed;
    }

    public void setTranscribed(boolean isTranscribed) {
        this.isTranscribed = isTranscribed;
    }

    public boolean isVideoDeleted() {
        return isVideoDeleted;
    }

    public void setVideoDeleted(boolean isVideoDeleted) {
        this.isVideoDeleted = isVideoDeleted;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isRepostSourceAvailable() {
        return isRepostSourceAvailable;
    }

    public void setRepostSourceAvailable(boolean isRepostSourceAvailable) {
        this.isRepostSourceAvailable = isRepostSourceAvailable;
    }

    public Integer getPinPosition() {
        return pinPosition;
    }

    public int getVideoUploadStatus() {
        return videoUploadStatus;
    }

    public void setVideoUploadStatus(int videoUploadStatus) {
        this.videoUploadStatus = videoUploadStatus;
    }

    public Integer getLinkOutsId() {
        return linkOutsId;
    }

    public void setLinkOutsId(Integer linkOutsId) {
        this.linkOutsId = linkOutsId;
    }

    public ArrayList<LinkOutModel> getLinkOuts() {
        return linkOuts;
    }

    public void setLinkOuts(ArrayList<LinkOutModel> linkOuts) {
        this.linkOuts = linkOuts;
    }

    public boolean isLinkOutsInAppBrowser() {
        return isLinkOutsInAppBrowser;
    }

    public void setLinkOutsInAppBrowser(boolean isLinkOutsInAppBrowser) {
        this.isLinkOutsInAppBrowser = isLinkOutsInAppBrowser;
    }

    public AdConfigModel getAdConfigModel() {
        return adConfigModel;
    }

    public void setAdConfigModel(AdConfigModel adConfigModel) {
        this.adConfigModel = adConfigModel;
    }

    public int getVideoPlayCount() {
        return videoPlayCount;
    }

    public void setVideoPlayCount(int videoPlayCount) {
        this.videoPlayCount = videoPlayCount;
    }

    public boolean isEventLogged() {
        return isEventLogged;
    }

    public void setEventLogged(boolean isEventLogged) {
        this.isEventLogged = isEventLogged;
    }

    public boolean isLinkoutTimerInitiated() {
        return isLinkoutTimerInitiated;
    }

    public void setLinkoutTimerInitiated(boolean isLinkoutTimerInitiated) {
        this.isLinkoutTimerInitiated = isLinkoutTimerInitiated;
    }

    public boolean isViewCountUpdated() {
        return isViewCountUpdated;
    }

    public void setViewCountUpdated(boolean isViewCountUpdated) {
        this.isViewCountUpdated = isViewCountUpdated;
    }

    /**
     * getSparked and getSparkStatus both read isSparked, the same value isSparked() returns.
     */
    public boolean getSparked() {
        return isSparked;
    }

    public boolean getSparkStatus() {
        return isSparked;
    }

    /** The user's spark or un-spark: the count shown moves with the change. */
    public void setSparkStatus(boolean sparkStatus) {
        // Only a real change moves the count, so setting the current state again leaves "5" as
        // "5"; a null or empty count is left as it is while the flag still updates.
        if (sparkStatus != isSparked && !TextUtils.isEmpty(sparkCount)) {
            // Math.max clamps at zero: from "5" a spark gives "6", and an un-spark from "0" gives
            // max(0, -1), which is "0". A non-numeric count makes parseLong throw
            // NumberFormatException before isSparked is assigned, leaving both fields unchanged.
            sparkCount = String.valueOf(Math.max(0L, Long.parseLong(sparkCount) + (sparkStatus ? 1 : -1)));
        }
        this.isSparked = sparkStatus;
    }

    public boolean getLinkoutTimerInitiated() {
        return isLinkoutTimerInitiated;
    }

    public boolean getViewCountUpdated() {
        return isViewCountUpdated;
    }

    /** The stream to play: the HLS url when there is one, else the mp4 url. */
    public String getVideoURL() {
        // TextUtils.isEmpty treats null and "" alike, so an absent or empty HLS url falls back to
        // mediaUrl, which may itself be null.
        return TextUtils.isEmpty(mediaUrlM3U8) ? mediaUrl : mediaUrlM3U8;
    }

    public String getVideoThumbnailURL() {
        return thumbnailUrl;
    }

    public String getMessageSummary() {
        return descriptionText;
    }

    /** Downloads the seek-preview sprite into the cache dir (named after its last path segment), once. */
    public void downloadSpriteImage(Context context) {
        if (context == null || TextUtils.isEmpty(spriteImagePath)) return;
        // Copies the field into a final local so the lambda can capture it, and a later
        // setSpriteImagePath does not change what this thread fetches.
        final String path = spriteImagePath;
        // lastIndexOf returns -1 when there is no '/', so substring(0) keeps the whole string; for
        // "img/sprites/a.jpg" the file is "a.jpg" in the cache dir.
        final File file = new File(context.getCacheDir(), path.substring(path.lastIndexOf('/') + 1));
        // An existing file counts as complete because this method gives the final name only by
        // renaming a finished .part file.
        if (file.exists()) return;
        // Network and disk work run on a new thread, so the method returns before the file exists
        // and gives callers no result.
        new Thread(() -> {
            // Writing to a .part sibling keeps a half-written file from appearing under the name
            // the exists() check above looks for.
            File part = new File(file.getPath() + ".part");
            try (InputStream in = new URL(path).openStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } catch (Exception e) {
                // Any failure, network or disk, removes the partial file and skips the rename, so
                // a later call starts over.
                part.delete();
                return;
            }
            part.renameTo(file);
        }).start();
    }

    public void preLoadThumbnail(Context context) {
        if (context == null || TextUtils.isEmpty(thumbnailUrl)) return;
        // Glide.with on the application context ties the request to the app rather than to an
        // Activity, and preload() fetches into Glide's cache without a target view.
        Glide.with(context.getApplicationContext()).load(thumbnailUrl).preload();
    }

    /** Counts a view (play) of this video once. */
    public void viewVideo(Context context, String convType, String source) {
        if (isViewCountUpdated || TextUtils.isEmpty(messageId)) return;
        isViewCountUpdated = true;
        HashMap<String, Object> params = new HashMap<>();
        // The server key is conversation_id, but the value is this post's messageId; chatId,
        // convType and source may be null, and HashMap stores them as given.
        params.put("conversation_id", messageId);
        params.put("chat_id", chatId);
        params.put("conv_type", convType);
        params.put("source", source);
        new BaseAPIService(context, "conversation/video/view", true, params,
                new MessageModelViewVideoClosure(this), "POST", false);
    }

    /** Marks this video read by the user in the loop, once. */
    public void readVideo(Context context, String userId, String chatId) {
        // Same guard pattern as viewVideo, but on isRead, which Gson can also set from the is_read
        // key.
        if (isRead || TextUtils.isEmpty(messageId)) return;
        // Set before the request; on failure MessageModelReadVideoClosure sets it back to false,
        // so the next call sends the read again.
        isRead = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("conversation_id", messageId);
        // The chatId parameter shadows the field, so this sends the caller's value, not
        // this.chatId.
        params.put("chat_id", chatId);
        params.put("user_id", userId);
        new BaseAPIService(context, "conversation/video/read", true, params,
                new MessageModelReadVideoClosure(this), "POST", false);
    }
}
