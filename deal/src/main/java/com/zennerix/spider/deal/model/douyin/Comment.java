/*
 * Bean for one comment with author display data, counts and an optional parent; replyToComment
 * holds another Comment, so a reply chain is a linked list of these objects.
 */
package com.zennerix.spider.deal.model.douyin;

public class Comment {
    private String id;    //评论ID
    private String text;    //评论内容
    private String userName;
    private String userProfileImageUrl;
    /**
     * Boxed Integers, so an absent count stays null, and unboxing it unchecked throws
     * NullPointerException.
     */
    private Integer diggCount;    //点赞数
    private Integer replyCount;    //回复数
    /**
     * Seconds: a Date needs milliseconds, so 1600000000 must be multiplied by 1000 first.
     */
    private Long createTime;    //创建时间(秒)
    private Comment replyToComment;    //回复的评论

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserProfileImageUrl() {
        return userProfileImageUrl;
    }

    public void setUserProfileImageUrl(String userProfileImageUrl) {
        this.userProfileImageUrl = userProfileImageUrl;
    }

    public Integer getDiggCount() {
        return diggCount;
    }

    public void setDiggCount(Integer diggCount) {
        this.diggCount = diggCount;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Comment getReplyToComment() {
        return replyToComment;
    }

    /**
     * Stores the given object by reference, so later edits to that parent show through here.
     */
    public void setReplyToComment(Comment replyToComment) {
        this.replyToComment = replyToComment;
    }

    @Override
    public String toString() {
        // Recurses into replyToComment and prints every ancestor; a reply cycle would recurse
        // until StackOverflowError.
        return "Comment{" +
                "id='" + id + '\'' +
                ", text='" + text + '\'' +
                ", userName='" + userName + '\'' +
                ", userProfileImageUrl='" + userProfileImageUrl + '\'' +
                ", diggCount=" + diggCount +
                ", replyCount=" + replyCount +
                ", createTime=" + createTime +
                ", replyToComment=" + replyToComment +
                '}';
    }
}
