/*
 * Declares two download operations, each taking a DownLoadDto and returning a Boolean result.
 */
package com.zennerix.spider.prod.integration.download;

import com.zennerix.spider.prod.integration.download.model.DownLoadDto;

public interface DownLoadIntegrationService {

    Boolean httpDownLoad(DownLoadDto downLoadDto);

    Boolean httpDownLoadImage(DownLoadDto downLoadDto);

}
