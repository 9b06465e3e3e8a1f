package com.zennerix.spider.deal.model.toutiao;

import java.util.List;

public class TouTiaoCommentData {
    private List<TouTiaoComment> comments;

    public List<TouTiaoComment> getComments() {
        return comments;
    }

    public void setComments(List<TouTiaoComment> comments) {
        this.comments = comments;
    }
}
