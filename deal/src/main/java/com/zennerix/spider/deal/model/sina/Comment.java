/*
 * Bean for one comment in which only id is numeric; the comment's own id (mid), its parent link,
 * time and like count are kept as the source's strings, and toString prints every field.
 */
package com.zennerix.spider.deal.model.sina;

public class Comment {
    private Long id;
    private String mid;    //评论ID
    /**
     * A String like mid, so compare it with mid using equals, not with the Long id; == on strings
     * compares references.
     */
    private String parent;    //父评论ID
    private String content;
    private String nick;
    private String face;    //头像
    /**
     * Raw time text, with no format assumed.
     */
    private String time;
    /**
     * Like count as text; Integer.parseInt("12") gives 12, while text such as "1.2w" throws
     * NumberFormatException.
     */
    private String agree;    //点赞数

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAgree() {
        return agree;
    }

    public void setAgree(String agree) {
        this.agree = agree;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "id=" + id +
                ", mid='" + mid + '\'' +
                ", parent='" + parent + '\'' +
                ", content='" + content + '\'' +
                ", nick='" + nick + '\'' +
                ", face='" + face + '\'' +
                ", time='" + time + '\'' +
                ", agree='" + agree + '\'' +
                '}';
    }
}
