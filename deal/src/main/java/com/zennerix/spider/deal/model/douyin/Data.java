/*
 * Wraps one feed entry whose payload arrives as a raw JSON string; readers must run a second parse
 * to get structured fields.
 */
package com.zennerix.spider.deal.model.douyin;

public class Data {
    private String content;    //视频内容json

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "Data{" +
                "content='" + content + '\'' +
                '}';
    }
}
