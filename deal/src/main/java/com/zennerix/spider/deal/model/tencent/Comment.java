/*
 * Bean for one comment whose author is only a userId string, whose up and repnum counts are boxed
 * Integers and whose time stays text; toString prints every field.
 */
package com.zennerix.spider.deal.model.tencent;

public class Comment {
    private String id;
    /**
     * Only a String id; the nick and head for display live in the separate tencent User bean.
     */
    private String userId;
    private String content;
    /**
     * Boxed: a missing count is null, so int likes = c.getUp() then throws NullPointerException.
     */
    private Integer up;    //点赞数
    private Integer repnum;    //回复数
    /**
     * The time is raw text; no format is assumed or checked.
     */
    private String time;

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

    public Integer getUp() {
        return up;
    }

    public void setUp(Integer up) {
        this.up = up;
    }

    public Integer getRepnum() {
        return repnum;
    }

    public void setRepnum(Integer repnum) {
        this.repnum = repnum;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", content='" + content + '\'' +
                ", up=" + up +
                ", repnum=" + repnum +
                ", time='" + time + '\'' +
                '}';
    }
}
