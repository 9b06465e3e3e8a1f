/*
 * Name and avatar URL of a comment author; no toString is defined, so printing shows the default
 * class-and-hash form.
 */
package com.zennerix.spider.deal.model.toutiao;

public class TouTiaoCommentUser {
    private String name;
    private String avatarUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
