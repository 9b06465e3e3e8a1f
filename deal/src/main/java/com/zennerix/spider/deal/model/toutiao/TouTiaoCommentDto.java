/*
 * Wraps one TouTiaoCommentData under data, with only a getter and setter and no toString.
 */
package com.zennerix.spider.deal.model.toutiao;

public class TouTiaoCommentDto {

    private TouTiaoCommentData data;

    public TouTiaoCommentData getData() {
        return data;
    }

    public void setData(TouTiaoCommentData data) {
        this.data = data;
    }
}
