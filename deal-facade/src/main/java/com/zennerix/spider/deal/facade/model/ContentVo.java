/*
 * One row of a content list: id, title, URL, status and creation time.
 */
package com.zennerix.spider.deal.facade.model;

import java.util.Date;

import lombok.Data;

/**
 * 内容列表项
 */
@Data
public class ContentVo {
    private Long id;
    private String title;
    private String url;
    private Integer status;
    private Date createTime;
}
