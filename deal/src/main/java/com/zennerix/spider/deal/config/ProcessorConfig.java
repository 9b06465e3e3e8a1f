package com.zennerix.spider.deal.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

import lombok.Data;

/**
 * 处理器配置
 */
@Data
@ConfigurationProperties(prefix = "processor")
public class ProcessorConfig {
    /**
     * 快音视视频id的加密密钥
     */
    private String secretKey;
    /**
     * 是否统计带视频的微信文章
     */
    private boolean videoCount;
}
