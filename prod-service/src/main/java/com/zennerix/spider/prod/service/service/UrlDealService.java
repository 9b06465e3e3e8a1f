package com.zennerix.spider.prod.service.service;

import com.zennerix.spider.prod.facade.model.dto.TaskUrlDto;

/**
 * The three push methods fill the detail, list-queue and image queues, and each reports success as
 * a boolean.
 */
public interface UrlDealService {

    /**
     * 功能描述: 将url加入到详情页的列表
     *
     * @param [urlTaskParam]
     * @return boolean
     */
    boolean pushDetailsList(TaskUrlDto urlTaskParam);

    /**
     * 功能描述: 将url加入到预处理队列
     *
     * @param [urlTaskParam]
     * @return boolean
     */
    boolean pushQueueList(TaskUrlDto urlTaskParam);

    /**
     * 功能描述: 将图片链接加入到任务队列
     *
     * @param [urlTaskParam]
     * @return boolean
     */
    boolean pushImageList(TaskUrlDto urlTaskParam);

}
