/*
 * Request defaults bound from properties under download.request; each field keeps its initializer
 * when its property is absent.
 */
package com.zennerix.spider.download.service.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 下载请求默认配置：请求类型、随机user agent、超时、代理
 */
@Data
@Component
@ConfigurationProperties(prefix = "download.request")
public class RequestDefaultConfig {

    /**
     * HTML with UTF-8 unless configured.
     */
    private String contentType = "text/html;charset=UTF-8";

    /**
     * Empty unless user agents are configured.
     */
    private List<String> userAgents = new ArrayList<>();

    /**
     * 连接超时，毫秒
     */
    private int connectTimeout = 10000;

    /**
     * 读取超时，毫秒
     */
    private int socketTimeout = 30000;

    /**
     * 代理服务器，为空时不使用代理
     */
    private String proxyHost;

    /**
     * 80 when no port is configured.
     */
    private int proxyPort = 80;
}
