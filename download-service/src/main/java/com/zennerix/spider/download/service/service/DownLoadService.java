package com.zennerix.spider.download.service.service;

import com.zennerix.spider.download.facade.model.DownloadDto;

import java.util.concurrent.BlockingQueue;

/**
 * 下载器接口
 */
public interface DownLoadService {

    /**
     * 从队列取出一个下载对象并执行下载
     * @param queue queue
     */
    void execute(BlockingQueue<DownloadDto> queue);
}
