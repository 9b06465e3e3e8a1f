/*
 * Holds a nickname and one Cover object named avatarLarger; toString quotes the nickname but
 * embeds the cover through its own toString.
 */
package com.zennerix.spider.deal.model.tiktok;

public class Author {
    private String nickname;
    /**
     * Typed as Cover, the same type Video uses for its cover and downloadAddr fields.
     */
    private Cover avatarLarger;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Cover getAvatarLarger() {
        return avatarLarger;
    }

    public void setAvatarLarger(Cover avatarLarger) {
        this.avatarLarger = avatarLarger;
    }

    @Override
    public String toString() {
        return "Author{" +
                "nickname='" + nickname + '\'' +
                ", avatarLarger=" + avatarLarger +
                '}';
    }
}
