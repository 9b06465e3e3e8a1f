/*
 * Bean for one article's detail: title, body content, source and publish time, plus an
 * isPgcArticle marker kept as a string.
 */
package com.zennerix.spider.deal.model.toutiao;

public class ToutiaoDetailData {
    /**
     * A String, not a boolean, so test it with equals against the expected text; any non-null
     * value, even "false", is simply non-null.
     */
    private String isPgcArticle;
    private String title;
    private String content;
    private String source;
    /**
     * Seconds: new Date(publishTime * 1000) converts the value, and a null value throws
     * NullPointerException on unboxing.
     */
    private Long publishTime;    //发布时间(秒)

    public String getIsPgcArticle() {
        return isPgcArticle;
    }

    public void setIsPgcArticle(String isPgcArticle) {
        this.isPgcArticle = isPgcArticle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Long publishTime) {
        this.publishTime = publishTime;
    }
}
