/*
 * Entity with no table annotation. The news service fills id and suffix from the Redis counter and
 * passes the same suffix along with the content insert.
 */
package com.zennerix.spider.deal.model.dao;

import java.util.Date;

import lombok.Data;

/**
 * 新闻，分表 news_{id % 10}
 */
@Data
public class News {

    private Long id;
    /** 分表后缀 */
    private String suffix;
    private String serialNum;
    private String title;
    private String channel;
    private String url;
    private String region;
    private String imgUrl;
    private String author;
    private String deployTime;
    private String keyword;
    private String source;
    private String navigation;
    private String label;
    private Integer status;
    private Date modifyTime;
}
