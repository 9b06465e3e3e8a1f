/*
 * Holds a list of DouyinData entries; setData stores the given list reference as is, so changes
 * the caller makes to that list later show through getData.
 */
package com.zennerix.spider.deal.model.douyin;

import java.util.List;

public class DouyinComment {
    private List<DouyinData> data;

    public List<DouyinData> getData() {
        return data;
    }

    public void setData(List<DouyinData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "DouyinComment{" +
                "data=" + data +
                '}';
    }
}
