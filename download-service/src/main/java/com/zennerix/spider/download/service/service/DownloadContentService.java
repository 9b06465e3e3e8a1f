package com.zennerix.spider.download.service.service;

import com.zennerix.spider.download.facade.model.DownloadDto;

/**
 * 下载内容服务
 */
public interface DownloadContentService {

    /**
     * 下载文本内容
     * @param downloadDto downloadDto
     * @return 页面文本，失败时为null
     */
    String downloadHtml(DownloadDto downloadDto);

    /**
     * 下载图片
     * @param downloadDto downloadDto
     * @return 图片内容的Base64编码，失败时为null
     */
    String downloadImg(DownloadDto downloadDto);
}
