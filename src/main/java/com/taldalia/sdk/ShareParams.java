/*
 * Mutable bean that describes one share request. It holds an integer share type, text fields,
 * remote and local links, a video path and raw image bytes. The accessors are plain and do no
 * checks.
 */
package com.taldalia.sdk;

/**
 * What to share: type, text, links, media.
 */
public class ShareParams {
    /**
     * No share-type codes are defined here; the value is 0 until it is set.
     */
    private int shareType;
    private String title;
    private String content;
    private String sourceUrl;
    /**
     * imageUrl, localUrl and imageByte are separate fields; nothing here chooses one over another.
     */
    private String imageUrl;
    private String appName;
    private String summary;
    private String extension;
    private String videoPath;
    private String localUrl;
    /**
     * The setter stores the caller's array itself, so later changes the caller makes to it show
     * through the getter.
     */
    private byte[] imageByte;

    public int getShareType() { return shareType; }
    public void setShareType(int shareType) { this.shareType = shareType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getSourceUrl() { return sourceUrl; }
    public void setSourceUrl(String sourceUrl) { this.sourceUrl = sourceUrl; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
    public String getVideoPath() { return videoPath; }
    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }
    public String getLocalUrl() { return localUrl; }
    public void setLocalUrl(String localUrl) { this.localUrl = localUrl; }
    public byte[] getImageByte() { return imageByte; }
    public void setImageByte(byte[] imageByte) { this.imageByte = imageByte; }
}
