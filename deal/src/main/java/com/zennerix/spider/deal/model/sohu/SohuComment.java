/*
 * Root of the comment response: everything sits under data, a SohuCommentData that is null until
 * set.
 */
package com.zennerix.spider.deal.model.sohu;

public class SohuComment {
    private SohuCommentData data;

    public SohuCommentData getData() {
        return data;
    }

    public void setData(SohuCommentData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SohuComment{" +
                "data=" + data +
                '}';
    }
}
