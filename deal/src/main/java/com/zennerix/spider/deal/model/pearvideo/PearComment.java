/*
 * Mutable bean for one comment with plain getters and setters and no toString, so printing it
 * shows only the class name and hash.
 */
package com.zennerix.spider.deal.model.pearvideo;

import java.util.Date;

public class PearComment {
    private Long id;
    /**
     * Because parentId is a Long, it can match another id but never a string sourceId.
     */
    private Long parentId;
    private String sourceId;
    private String nickname;
    private String content;
    /**
     * Unlike the string times in the other comment beans, this is already a java.util.Date; the
     * setter stores it by reference, so a caller that changes the Date after setDeployTime also
     * changes this bean.
     */
    private Date deployTime;
    /**
     * Boxed, so missing counts stay null, and unboxing them unchecked throws NullPointerException.
     */
    private Integer praiseTimes;
    private Integer commentTimes;
    private String image;    //头像

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getDeployTime() {
        return deployTime;
    }

    public void setDeployTime(Date deployTime) {
        this.deployTime = deployTime;
    }

    public Integer getPraiseTimes() {
        return praiseTimes;
    }

    public void setPraiseTimes(Integer praiseTimes) {
        this.praiseTimes = praiseTimes;
    }

    public Integer getCommentTimes() {
        return commentTimes;
    }

    public void setCommentTimes(Integer commentTimes) {
        this.commentTimes = commentTimes;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
