/*
 * Holds one monitoring report row. It links a serial number, URL type and monitor period to
 * Integer counters for each crawl pipeline stage: issued and actually issued download tasks, start
 * and end counts for downloading, processing and saving, and saved inserts versus updates.
 */
package com.zennerix.spider.manager.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.enums.IdType;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.Date;

/**
 * Lombok generates a getter and setter for every field. The class has no table-name annotation, so
 * MyBatis-Plus derives the mapped table from its default naming.
 */
@Getter
@Setter
public class SpiderMonitorReport implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Leave the id null on insert so that the database auto-increment assigns it.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 流水号
     */
    private String serialNum;

    /**
     * url站点类型:1全国内容,2地方内容,21地方招聘,22地方新闻,221地方公众号,222地方网站,223地方app
     */
    private String urlType;

    /**
     * 监控周期时间
     */
    private Date monitorTime;

    /**
     * 发出下载任务
     */
    private Integer prodStart;

    /**
     * 实际发出下载任务
     */
    private Integer prodEnd;

    /**
     * 开始下载
     */
    private Integer downloadStart;

    /**
     * 结束下载
     */
    private Integer downloadEnd;

    /**
     * 开始处理
     */
    private Integer dealStart;

    /**
     * 结束处理
     */
    private Integer dealEnd;

    /**
     * 开始保存
     */
    private Integer saveStart;

    /**
     * 结束保存
     */
    private Integer saveEnd;

    /**
     * 保存新增
     */
    private Integer saveInsert;

    /**
     * 保存更新
     */
    private Integer saveUpdate;

    /**
     * 创建时间
     */
    private Date createTime;

}
