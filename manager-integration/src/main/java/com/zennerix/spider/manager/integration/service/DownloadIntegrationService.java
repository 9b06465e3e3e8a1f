package com.zennerix.spider.manager.integration.service;

/**
 * Implementations return the page content for the URL, fetched through a proxy when requested.
 */
public interface DownloadIntegrationService {
    
    /**
     * 页面下载
     * @param pageUrl 页面地址
     * @param isUseProxy 是否使用代理
     * @return 页面信息
     */
    String pageDownload(String pageUrl, boolean isUseProxy);
    
}
