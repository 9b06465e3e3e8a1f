/*
 * Bean for one comment that carries two independent identities: Long id and parentId, and the
 * string commentId from the source site; nothing here links one to the other.
 */
package com.zennerix.spider.deal.model.neteast;

public class NetEastCommentInfo {
    private Long id;
    /**
     * Because parentId is a Long, it can match another id but never a commentId string.
     */
    private Long parentId;
    private String commentId;    //网易评论ID
    private String content;
    /**
     * The time is held as the raw string, with no parsing or format check.
     */
    private String createTime;
    /**
     * Boxed, so a missing vote count stays null.
     */
    private Integer vote;    //点赞数
    private NetEastCommentUser user;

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

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Integer getVote() {
        return vote;
    }

    public void setVote(Integer vote) {
        this.vote = vote;
    }

    public NetEastCommentUser getUser() {
        return user;
    }

    public void setUser(NetEastCommentUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "NetEastCommentInfo{" +
                "id=" + id +
                ", parentId=" + parentId +
                ", commentId='" + commentId + '\'' +
                ", content='" + content + '\'' +
                ", createTime='" + createTime + '\'' +
                ", vote=" + vote +
                ", user=" + user +
                '}';
    }
}
