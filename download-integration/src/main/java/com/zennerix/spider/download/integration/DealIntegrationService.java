package com.zennerix.spider.download.integration;

import com.zennerix.spider.download.facade.model.DownloadDto;

import java.util.List;

/**
 * Hands downloaded page text or image data to the processing center, and runs regex matching
 * there.
 */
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

    /**
     * 正则匹配
     * @param content
     * @param regex
     * @param group
     * @return
     */
    List<String> regex(String content, String regex, String group);
}
