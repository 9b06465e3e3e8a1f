/*
 * Bean for one comment in SohuCommentData; its only author field is the userId string, the same
 * key type as the users map there, and toString prints all six fields.
 */
package com.zennerix.spider.deal.model.sohu;

public class Comment {
    /**
     * id is a String, and SohuCommentData.replies is String-keyed too, so lookups there use
     * strings, not numbers.
     */
    private String id;
    private String userId;
    private String content;
    /**
     * Boxed Integers, so absent counts stay null, and unboxing them unchecked throws
     * NullPointerException.
     */
    private Integer likeCount;
    private Integer replyCount;
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", content='" + content + '\'' +
                ", likeCount=" + likeCount +
                ", replyCount=" + replyCount +
                ", date='" + date + '\'' +
                '}';
    }
}
