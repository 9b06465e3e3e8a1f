/*
 * Comment entity written in batches by NewsVideoCommentServiceImpl. Its sourceId is a String here,
 * while VideoComment uses a Long.
 */
package com.zennerix.spider.deal.model.dao;

import java.util.Date;

import lombok.Data;

/**
 * 新闻视频评论（字段与 PearComment 一致）
 */
@Data
public class NewsVideoComment {

    private Long id;
    private Long parentId;
    private String sourceId;
    private String nickname;
    private String content;
    private Date deployTime;
    private Integer praiseTimes;
    private Integer commentTimes;
    private String image;
}
