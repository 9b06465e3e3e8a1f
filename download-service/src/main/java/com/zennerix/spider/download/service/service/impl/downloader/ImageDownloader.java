/*
 * Takes one image request from a queue, downloads the image through the content service, and
 * passes the resulting string to the integration service to be stored. Unlike the general
 * downloader, it does no pretreatment or post-processing and writes no monitor entries.
 */
package com.zennerix.spider.download.service.service.impl.downloader;

import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.integration.DealIntegrationService;
import com.zennerix.spider.download.service.service.DownLoadService;
import com.zennerix.spider.download.service.service.DownloadContentService;

import java.util.Objects;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 简单图片下载器，简单下载图片再由处理器存储
 *
 */
@Service
public class ImageDownloader implements DownLoadService {
    private static final Logger log = LogManager.getLogger(ImageDownloader.class);

    private final DownloadContentService downloadContentService;
    private final DealIntegrationService dealIntegrationService;

    @Autowired
    public ImageDownloader(DealIntegrationService dealIntegrationService,DownloadContentService downloadContentService) {
        this.dealIntegrationService = dealIntegrationService;
        this.downloadContentService = downloadContentService;
    }


    /**
     * 简单图片下载
     * @param queue queue
     */
    @Override
    public void execute(BlockingQueue<DownloadDto> queue) {
        DownloadDto downloadDto = null;
        try {
            downloadDto = queue.take();
        } catch (InterruptedException e) {
            log.error("获取下载对象失败", e);
        }

        if(Objects.isNull(downloadDto)){
            throw new BaseRunException("【图片下载对象为空】，downloadDto is null");
        }

        log.info("【获取图片下载对象成功】，downloadDto : {}, the queue length :{}", downloadDto, queue.size());

        String imageStr = downloadContentService.downloadImg(downloadDto);
        // A blank result is logged and dropped, so nothing is handed on for that image.
        if (StringUtils.isBlank(imageStr)) {
            log.error("【图片下载】失败，html为空");
            return;
        }
        dealIntegrationService.dealImage(downloadDto, imageStr);
    }

}
