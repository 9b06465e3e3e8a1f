/*
 * Plain row model for one news item; Lombok @Data supplies accessors, equals, hashCode and
 * toString.
 */
package com.zennerix.spider.deal.model.dao;

import java.util.Date;

import lombok.Data;

/**
 * 公众号新闻，分表 wechat_news_{id % 10}
 */
@Data
public class WechatNews {

    /**
     * Under the id % 10 scheme, id 1234 maps to shard wechat_news_4.
     */
    private Long id;
    /** 分表后缀 */
    private String suffix;
    private String serialNum;
    private String title;
    private String name;
    private String account;
    private String channel;
    private String region;
    private String imgUrl;
    private String author;
    private String deployTime;
    private String keyword;
    private String source;
    private Integer status;
    private Date modifyTime;
}
