/*
 * Comment entity carrying parentId, sourceId and its own suffix. deployTime is a Date and the two
 * counters are Integers.
 */
package com.zennerix.spider.deal.model.dao;

import java.util.Date;

import lombok.Data;

/**
 * 新闻评论，分表 news_comment_{sourceId % 10}
 */
@Data
public class NewsComment {

    private Long id;
    private Long parentId;
    private Long sourceId;
    private String suffix;
    private String content;
    private String nickname;
    private String authImg;
    private Date deployTime;
    private Integer commentTimes;
    private Integer praiseTimes;
}
