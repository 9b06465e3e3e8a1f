/*
 * Wraps a list of Data items under the field data, which stays null until set.
 */
package com.zennerix.spider.deal.model.toutiao;

import java.util.List;

public class ToutiaoListVo {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }
}
