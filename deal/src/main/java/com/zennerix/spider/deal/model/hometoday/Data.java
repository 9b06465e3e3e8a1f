/*
 * The annotation is written as @lombok.Data because this class is itself named Data, and the
 * simple name would refer to the class.
 */
package com.zennerix.spider.deal.model.hometoday;

import java.util.List;

/**
 * 今日家园 单条文章
 */
@lombok.Data
public class Data {
    private String title;
    private String content;
    private String nickName;
    private String source;
    /**
     * 封面图，文件名中带13位发布时间戳
     */
    private List<String> covers;
}
