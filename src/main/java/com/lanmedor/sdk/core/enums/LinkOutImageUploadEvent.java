/*
 * A plain mutable holder for four values, built with no arguments. Each field stays null or false
 * until its setter runs, and each getter returns the last value set, with no checks.
 */
package com.lanmedor.sdk.core.enums;

/**
 * Result of a link-out preview image upload in UploadWorker.
 */
public class LinkOutImageUploadEvent {
    private String linkRowId;
    /**
     * This flag starts false, so isSuccess() returns false unless setSuccess(true) was called.
     */
    private boolean success;
    private String previewFile;
    private String uploadedFileName;

    public String getLinkRowId() {
        return linkRowId;
    }

    public void setLinkRowId(String linkRowId) {
        this.linkRowId = linkRowId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getPreviewFile() {
        return previewFile;
    }

    public void setPreviewFile(String previewFile) {
        this.previewFile = previewFile;
    }

    public String getUploadedFileName() {
        return uploadedFileName;
    }

    public void setUploadedFileName(String uploadedFileName) {
        this.uploadedFileName = uploadedFileName;
    }
}
