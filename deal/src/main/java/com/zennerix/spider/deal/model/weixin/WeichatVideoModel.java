/*
 * Lombok data holder wrapping a single WeixinVideoFile in field vl.
 */
package com.zennerix.spider.deal.model.weixin;

import lombok.Data;

@Data
public class WeichatVideoModel {
    private WeixinVideoFile vl;
}
