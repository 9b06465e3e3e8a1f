/*
 * Spring Boot binds the upload.* properties, for example upload.bucket-name, onto these fields
 * through the Lombok setters.
 */
package com.zennerix.spider.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 图片上传 OSS 配置
 */
@Data
@ConfigurationProperties(prefix = "upload")
public class UploadProperties {
    private String endPoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String bucketName;
    private String imgFileHost;
}
