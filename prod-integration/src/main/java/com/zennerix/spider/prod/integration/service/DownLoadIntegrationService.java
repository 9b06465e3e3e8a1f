/*
 * Contract for running an HTTP download, or an image download, described by a DownloadParam.
 */
package com.zennerix.spider.prod.integration.service;

import com.zennerix.spider.prod.param.DownloadParam;

public interface DownLoadIntegrationService {

    Boolean httpDownLoad(DownloadParam downloadParam);

    Boolean httpDownLoadImage(DownloadParam downloadParam);
}
