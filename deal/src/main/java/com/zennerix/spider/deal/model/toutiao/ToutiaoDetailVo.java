/*
 * Wraps a single ToutiaoDetailData under the field data, read and written through plain accessors.
 */
package com.zennerix.spider.deal.model.toutiao;

public class ToutiaoDetailVo {
    private ToutiaoDetailData data;

    public ToutiaoDetailData getData() {
        return data;
    }

    public void setData(ToutiaoDetailData data) {
        this.data = data;
    }
}
