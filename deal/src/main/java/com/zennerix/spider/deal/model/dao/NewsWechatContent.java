/*
 * Content row linked by newsId, which the service sets to the article's id.
 */
package com.zennerix.spider.deal.model.dao;

import lombok.Data;

/**
 * 公众号文章正文
 */
@Data
public class NewsWechatContent {

    private Long newsId;
    private String content;
}
