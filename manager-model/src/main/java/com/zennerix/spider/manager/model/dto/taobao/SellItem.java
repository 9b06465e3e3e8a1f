/*
 * Holds a nullable sales count; with no equals or hashCode, identity equality applies.
 */
package com.zennerix.spider.manager.model.dto.taobao;

public class SellItem {

    private Integer sellCount;

    public Integer getSellCount() {
        return sellCount;
    }

    public void setSellCount(Integer sellCount) {
        this.sellCount = sellCount;
    }

}
