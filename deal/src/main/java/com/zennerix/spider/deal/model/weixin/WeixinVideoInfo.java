package com.zennerix.spider.deal.model.weixin;

import lombok.Data;

/**
 * 微信视频信息
 *
 */
@Data
public class WeixinVideoInfo {
    /**
     * 视频名称
     */
    private String fn;
    /**
     * 加密key
     */
    private String fvkey;
    /**
     * 地址信息列表
     */
    private WeixinVideoUl ul;
    /**
     * 视频ID，可替换fn（视频名称）链接成新的
     */
    private String vid;
    /**
     * 视频大小（bite）
     */
    private String fs;
    /**
     * 视频时长（秒）
     */
    private String td;
}
