/*
 * Registers the PageHelper PageInterceptor as a Spring bean so that MyBatis queries can be paged
 * by the plugin.
 */
package com.zennerix.spider.deal.config;

import com.github.pagehelper.PageInterceptor;

import java.util.Properties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 分页插件，/content/list 使用 PageHelper
 */
@Configuration
public class PageHelperConfig {

    @Bean
    public PageInterceptor pageInterceptor() {
        PageInterceptor pageInterceptor = new PageInterceptor();
        Properties properties = new Properties();
        // Fixes the dialect to MySQL instead of letting the plugin work it out from the
        // connection, so paged queries get MySQL LIMIT syntax.
        properties.setProperty("helperDialect", "mysql");
        pageInterceptor.setProperties(properties);
        return pageInterceptor;
    }
}
