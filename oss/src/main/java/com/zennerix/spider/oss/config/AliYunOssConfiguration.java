/*
 * Registers the OSS service bean, built from the bound aliyun.oss properties, only when
 * aliyun.oss.endpoint is present and not false; otherwise no AliYunOssService bean comes from
 * here.
 */
package com.zennerix.spider.oss.config;

import com.zennerix.spider.oss.service.AliYunOssService;
import com.zennerix.spider.oss.service.impl.AliYunOssServiceImpl;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(prefix = "aliyun.oss", value = "endpoint")
@EnableConfigurationProperties(AliYunOssProperties.class)
public class AliYunOssConfiguration {

    /**
     * The explicit bean name, not the method name, is what name-based lookups must use.
     */
    @Bean("aliYunOssServiceImpl")
    public AliYunOssService aliyunOSSService(AliYunOssProperties aliYunOssProperties) {
        return new AliYunOssServiceImpl(aliYunOssProperties);
    }
}
