package com.zennerix.spider.deal.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 处理配置：视频统计开关、快影视视频id密钥
 */
@Data
@ConfigurationProperties(prefix = "processor")
public class ProcessorConfig {

    /** 微信正文含视频时计数（Redis WECHAT:VIDEO COUNT） */
    private boolean videoCount;

    /** 快影视视频id密钥 */
    private String secretKey;
}
