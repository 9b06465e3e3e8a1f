/*
 * Holds content as an unparsed JSON string, which readers must parse again.
 */
package com.zennerix.spider.deal.model.toutiao;

public class Data {
    private String content;    //内容json

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
