/*
 * Bean for one video item that nests its author as UserInfo and its playable files as a VideoUrl
 * list; every scalar field, the counts included, stays a string.
 */
package com.zennerix.spider.deal.model.pearvideo;

import java.util.List;

public class VideoContent {
    /**
     * contId and postId are two separate string ids; nothing here ties one to the other.
     */
    private String contId;
    private String postId;
    private String name;
    private String summary;
    private String pic;
    /**
     * The counts are strings here but Integer in PearComment, so copying between them needs
     * Integer.parseInt, which throws NumberFormatException on non-digit text such as "12k".
     */
    private String commentTimes;
    private String praiseTimes;
    private UserInfo userInfo;
    /**
     * The list is stored by reference, so later changes to the caller's list show through here; it
     * stays null until set.
     */
    private List<VideoUrl> videos;

    public String getContId() {
        return contId;
    }

    public void setContId(String contId) {
        this.contId = contId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getCommentTimes() {
        return commentTimes;
    }

    public void setCommentTimes(String commentTimes) {
        this.commentTimes = commentTimes;
    }

    public String getPraiseTimes() {
        return praiseTimes;
    }

    public void setPraiseTimes(String praiseTimes) {
        this.praiseTimes = praiseTimes;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public List<VideoUrl> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoUrl> videos) {
        this.videos = videos;
    }
}
