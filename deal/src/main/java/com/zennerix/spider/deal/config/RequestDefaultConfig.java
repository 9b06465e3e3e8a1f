/*
 * Binds the properties under request.default to defaults for outgoing HTTP requests: content type,
 * a pool of user agents, timeouts and an optional proxy. Any property left unset keeps the
 * initializer shown.
 */
package com.zennerix.spider.deal.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 请求默认配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "request.default")
public class RequestDefaultConfig {

    private String contentType = "text/html;charset=UTF-8";

    /**
     * Starts empty, so code that picks a user agent from this list must cope with it having no
     * entries.
     */
    private List<String> userAgents = new ArrayList<>();

    /** 连接超时 毫秒 */
    private int connectTimeout = 10000;

    /** 读取超时 毫秒 */
    private int socketTimeout = 20000;

    /** 代理主机，为空时 doProxyGet 直接请求 */
    private String proxyHost;

    private int proxyPort;
}
