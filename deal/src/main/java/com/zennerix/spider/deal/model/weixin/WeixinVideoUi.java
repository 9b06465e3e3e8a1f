/*
 * Lombok bean carrying just one address string, url, with generated accessors.
 */
package com.zennerix.spider.deal.model.weixin;

import lombok.Data;

/**
 * 微信视频地址
 *
 */
@Data
public class WeixinVideoUi {
    private String url;
}
