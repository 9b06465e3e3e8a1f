/*
 * Holds one comment: its text, like and reply counts, creation time, id and a TouTiaoCommentUser,
 * with plain getters and setters and no toString override.
 */
package com.zennerix.spider.deal.model.toutiao;

public class TouTiaoComment {
    private String                      text;       //评论文本
    /**
     * Counts are boxed Integer, so an absent count is null, and code that adds them up must handle
     * null or unboxing throws NullPointerException.
     */
    private Integer                     diggCount;  //点赞数
    private Integer                     replyCount; //回复数
    /**
     * Kept as a raw Long with no conversion here, so any formatting into a date happens in the
     * caller.
     */
    private Long                        createTime; //创建时间
    /**
     * The id is a String, so comparing two ids must use equals rather than ==.
     */
    private String                      id;         //评论ID
    private TouTiaoCommentUser          user;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TouTiaoCommentUser getUser() {
        return user;
    }

    public void setUser(TouTiaoCommentUser user) {
        this.user = user;
    }
}
