/*
 * Database row for one recorded crawl error: serialNum ties it to a task, urlType and flowCode say
 * which page kind and step failed, and errorCode with errorMessage describe it; the database
 * generates the id.
 */
package com.zennerix.spider.manager.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.enums.IdType;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 异常监控
 */
@Data
public class SpiderExceptionMonitor implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private String serialNum;

    private String urlType;

    private String flowCode;

    private String errorCode;

    private String errorMessage;

    private Date createTime;
}
