/*
 * Holds a file name and two flags, all with default values until their setters run. Both flags
 * start false, so an event that was never set reports a failed, non-banner upload.
 */
package com.lanmedor.sdk.data.eventbus;

/**
 * Result of a community picture or banner upload in UploadWorker.
 */
public class CommunityDpUploadEvent {
    /**
     * This stays null unless setDpFileName is called, whatever the flags say.
     */
    private String dpFileName;
    private boolean uploadSuccess;
    private boolean banner;

    public String getDpFileName() {
        return dpFileName;
    }

    public void setDpFileName(String dpFileName) {
        this.dpFileName = dpFileName;
    }

    public boolean isUploadSuccess() {
        return uploadSuccess;
    }

    public void setUploadSuccess(boolean uploadSuccess) {
        this.uploadSuccess = uploadSuccess;
    }

    public boolean isBanner() {
        return banner;
    }

    public void setBanner(boolean banner) {
        this.banner = banner;
    }
}
