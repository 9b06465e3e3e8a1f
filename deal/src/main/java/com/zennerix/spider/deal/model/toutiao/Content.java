/*
 * Pairs a url with a tagId string; neither is checked, so both may be null.
 */
package com.zennerix.spider.deal.model.toutiao;

public class Content {
    private String url;
    private String tagId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }
}
