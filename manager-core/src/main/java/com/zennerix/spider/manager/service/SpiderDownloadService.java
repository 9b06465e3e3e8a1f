package com.zennerix.spider.manager.service;

import com.zennerix.spider.manager.model.dto.PageDownloadDto;
import com.zennerix.spider.manager.model.vo.PageContentVo;

/** 
 * 手动抓取资讯接口
 *
 */
public interface SpiderDownloadService {

    /**
     * 手动抓取资讯接口
     * @param pageDownloadDto
     */
    PageContentVo pageDownload(PageDownloadDto pageDownloadDto);

}
