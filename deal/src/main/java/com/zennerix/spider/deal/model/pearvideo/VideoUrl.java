/*
 * Describes one playable file in VideoContent.videos; url, fileSize and duration all stay strings,
 * so size or length comparisons need parsing first, since "9" sorts after "10" as text.
 */
package com.zennerix.spider.deal.model.pearvideo;

public class VideoUrl {
    private String url;
    private String fileSize;
    private String duration;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
