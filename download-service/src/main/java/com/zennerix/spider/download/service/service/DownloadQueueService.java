package com.zennerix.spider.download.service.service;

import com.zennerix.spider.download.facade.model.DownloadDto;

/**
 * 数据下载队列服务
 */
public interface DownloadQueueService {

    /**
     * 下载对象入队
     * @param downloadDto downloadDto
     * @return 是否入队
     */
    Boolean put(DownloadDto downloadDto);
}
