/*
 * Holds the item and price sections parsed from the JSON string kept in ApiStack.value.
 */
package com.zennerix.spider.manager.model.dto.taobao;

import lombok.Data;

@Data
public class Value {

    private SellItem item;

    private PriceInfo price;
}
