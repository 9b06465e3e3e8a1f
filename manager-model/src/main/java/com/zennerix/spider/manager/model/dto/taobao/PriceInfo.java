/*
 * Price section of the detail JSON, wrapping a single Price object.
 */
package com.zennerix.spider.manager.model.dto.taobao;

import lombok.Data;

@Data
public class PriceInfo {

    private Price price;
}
