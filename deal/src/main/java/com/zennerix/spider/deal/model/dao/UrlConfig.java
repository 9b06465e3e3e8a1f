/*
 * Entity for url_config, looked up by UrlConfigServiceImpl on serialNum and url. Besides request
 * settings such as cookie, user agent, referer and charset, it names the processor type,
 * persistence type and ruler site as strings.
 */
package com.zennerix.spider.deal.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.io.Serializable;

import lombok.Data;

/**
 * 抓取配置
 */
@Data
@TableName("url_config")
public class UrlConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    private String serialNum;
    private String url;
    private String cookie;
    private String userAgent;
    private String referer;
    private String charset;
    private String processorType;
    private String persistenceType;
    private String rulerSite;
    private String channel;
    private String region;
    private Integer status;
}
