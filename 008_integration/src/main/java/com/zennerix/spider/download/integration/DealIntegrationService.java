package com.zennerix.spider.download.integration;

import com.zennerix.spider.download.facade.model.DownloadDto;

public interface DealIntegrationService {

    /**
     * 处理图片
     * @param downloadDto
     * @param image
     * @return
     */
    Boolean dealImage(DownloadDto downloadDto, String image);

    /**
     * 处理文本
     * @param downloadDto
     * @param content
     * @return
     */
    Boolean dealContent(DownloadDto downloadDto, String content);
}
