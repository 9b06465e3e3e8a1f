/*
 * Content row keyed by newsId, which the service sets to the news id.
 */
package com.zennerix.spider.deal.model.dao;

import lombok.Data;

/**
 * 新闻正文，分表 news_content_{newsId % 10}
 */
@Data
public class NewsContent {

    private Long newsId;
    private String content;
}
