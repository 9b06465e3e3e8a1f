/*
 * Lombok data holder for a list of WeixinVideoUi entries, field ui.
 */
package com.zennerix.spider.deal.model.weixin;

import lombok.Data;

import java.util.List;

/**
 * 微信视频信息地址
 *
 */
@Data
public class WeixinVideoUl {
    private List<WeixinVideoUi> ui;
}
