/*
 * Name and avatar of a comment author, stored as values of SohuCommentData.users; it holds no id,
 * so its only identity is the map key it sits under.
 */
package com.zennerix.spider.deal.model.sohu;

public class User {
    private String userName;
    private String avatar;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        return "User{" +
                "userName='" + userName + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
