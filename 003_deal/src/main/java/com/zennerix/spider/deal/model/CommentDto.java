package com.zennerix.spider.deal.model;

/**
 * 一级评论的解析规则关键字
 */
public class CommentDto {
    //评论内容
    private String content;
    //昵称
    private String nickname;
    //头像
    private String head;
    //发布时间
    private String time;
    //点赞数
    private String praise;
    //回复数
    private String discuss;
    //父评论id
    private Long parentId;
    //文章id
    private Long sourceId;

    public CommentDto(String content, String nickname, String head, String time, String praise, String discuss,
                      Long parentId, Long sourceId) {
        this.content = content;
        this.nickname = nickname;
        this.head = head;
        this.time = time;
        this.praise = praise;
        this.discuss = discuss;
        this.parentId = parentId;
        this.sourceId = sourceId;
    }

    public String getContent() {
        return content;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHead() {
        return head;
    }

    public String getTime() {
        return time;
    }

    public String getPraise() {
        return praise;
    }

    public String getDiscuss() {
        return discuss;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getSourceId() {
        return sourceId;
    }
}
