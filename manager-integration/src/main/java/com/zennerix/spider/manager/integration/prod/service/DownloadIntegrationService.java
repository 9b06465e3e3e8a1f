/*
 * Declares one page download by URL, with a proxy toggle, returning a String.
 */
package com.zennerix.spider.manager.integration.prod.service;

/**
 * 直接从生产环境中调用下载器的方法
 */
public interface DownloadIntegrationService {

    String pageDownload(String desUrl, boolean isProxy);
}
