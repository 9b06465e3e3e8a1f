/*
 * Contract for work run on a downloaded request and its fetched content.
 */
package com.zennerix.spider.download.service.service.postprocess;

import com.zennerix.spider.download.facade.model.DownloadDto;

/**
 * 后处理器接口
 *
 */
public interface PostProcess {
    void process(DownloadDto downloadDto, String content);
}
