/*
 * Declares a single operation that turns a PageDownloadDto request into a PageContentVo result.
 */
package com.zennerix.spider.manager.service.service;

import com.zennerix.spider.manager.facade.model.PageContentVo;
import com.zennerix.spider.manager.facade.model.PageDownloadDto;

public interface SpiderDownloadService {

    PageContentVo pageDownload(PageDownloadDto pageDownloadDto);
}
