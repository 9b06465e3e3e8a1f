/*
 * Video entity written in batches by NewsVideoServiceImpl. url1 to url4 and size1 to size4 are
 * parallel numbered fields. The comment and praise counts are strings here, unlike the Integer
 * counts in NewsVideoComment.
 */
package com.zennerix.spider.deal.model.dao;

import java.util.Date;

import lombok.Data;

/**
 * 新闻视频（梨视频）
 */
@Data
public class NewsVideo {

    private Long id;
    private String urlCode;
    private String countId;
    private String title;
    private String summary;
    private String image;
    private String commentTimes;
    private String praiseTimes;
    private String userImg;
    private String userName;
    private Date deployTime;
    private String url1;
    private String url2;
    private String url3;
    private String url4;
    private String size1;
    private String size2;
    private String size3;
    private String size4;
    private String duration;
    private String serialNum;
}
