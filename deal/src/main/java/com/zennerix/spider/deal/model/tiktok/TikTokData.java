/*
 * Feed response whose awemeList holds the Aweme items; the list is null until set and is stored by
 * reference.
 */
package com.zennerix.spider.deal.model.tiktok;

import java.util.List;

public class TikTokData {
    private List<Aweme> awemeList;

    public List<Aweme> getAwemeList() {
        return awemeList;
    }

    public void setAwemeList(List<Aweme> awemeList) {
        this.awemeList = awemeList;
    }

    @Override
    public String toString() {
        return "TikTokData{" +
                "awemeList=" + awemeList +
                '}';
    }
}
