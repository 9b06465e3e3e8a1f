/*
 * Root of the comment response; its single data field holds the payload and is null until set.
 */
package com.zennerix.spider.deal.model.tencent;

public class TencentComment {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "TencentComment{" +
                "data=" + data +
                '}';
    }
}
