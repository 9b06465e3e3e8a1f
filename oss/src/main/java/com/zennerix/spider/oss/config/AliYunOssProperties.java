package com.zennerix.spider.oss.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 阿里云 OSS 配置
 */
@Data
@ConfigurationProperties(prefix = "aliyun.oss")
public class AliYunOssProperties {
    /**
     * Endpoint and both keys are read once, when the service builds its client.
     */
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String bucketName;
    /**
     * 文件访问地址前缀，如 https://bucket.endpoint/
     */
    private String fileHost;
}
