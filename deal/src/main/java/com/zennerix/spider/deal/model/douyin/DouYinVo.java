/*
 * Top-level response holding a list of Data entries, each an unparsed JSON string; until it is
 * set, data is null, not an empty list.
 */
package com.zennerix.spider.deal.model.douyin;

import java.util.List;

public class DouYinVo {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "DouYinVo{" +
                "data=" + data +
                '}';
    }
}
