/*
 * One parsed feed entry that ties the Video and User beans together with a title and ids; leaf
 * values sit two or three links deep, e.g. getUser().getInfo().getName(), and any link may be
 * null.
 */
package com.zennerix.spider.deal.model.douyin;

public class RawData {
    /**
     * Primitive int, so a missing flag reads as 0 and cannot be told apart from an explicit 0.
     */
    private int isAd;    //广告标识
    private Video video;
    private Action action;
    private String title;
    private User user;
    private String groupId;

    public int getIsAd() {
        return isAd;
    }

    public void setIsAd(int isAd) {
        this.isAd = isAd;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        // Nested beans print through their own toString, so one call prints the whole tree.
        return "RawData{" +
                "isAd=" + isAd +
                ", video=" + video +
                ", action=" + action +
                ", title='" + title + '\'' +
                ", user=" + user +
                ", groupId='" + groupId + '\'' +
                '}';
    }
}
