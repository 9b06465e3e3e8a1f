/*
 * Both lists hold the same TouTiaoComment type, so one reader can walk either; whichever list the
 * response lacks stays null.
 */
package com.zennerix.spider.deal.model.toutiao;

import java.util.List;

public class TouTiaoCommentData {
    private List<TouTiaoComment> comments;
    /**
     * 回复接口（get_reply）的二级评论
     */
    private List<TouTiaoComment> data;

    public List<TouTiaoComment> getComments() {
        return comments;
    }

    public void setComments(List<TouTiaoComment> comments) {
        this.comments = comments;
    }

    public List<TouTiaoComment> getData() {
        return data;
    }

    public void setData(List<TouTiaoComment> data) {
        this.data = data;
    }
}
