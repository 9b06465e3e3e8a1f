/*
 * Lombok data holder for a list of WeixinVideoInfo entries, field vi.
 */
package com.zennerix.spider.deal.model.weixin;

import lombok.Data;

import java.util.List;

/**
 * 微信视频实体
 *
 */
@Data
public class WeixinVideoFile {
    private List<WeixinVideoInfo> vi;
}
