/*
 * Body text of one news item; newsId 1234 selects wechat_news_content_4 under the modulo-10
 * scheme.
 */
package com.zennerix.spider.deal.model.dao;

import lombok.Data;

/**
 * 公众号新闻正文，分表 wechat_news_content_{newsId % 10}
 */
@Data
public class WechatNewsContent {

    private Long newsId;
    private String content;
}
