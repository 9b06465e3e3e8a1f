/*
 * Author display data for a comment, nested inside NetEastCommentInfo; nickname and avatar are
 * unchecked strings, and toString prints null fields as 'null'.
 */
package com.zennerix.spider.deal.model.neteast;

public class NetEastCommentUser {
    private String nickname;
    private String avatar;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        return "NetEastCommentUser{" +
                "nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
