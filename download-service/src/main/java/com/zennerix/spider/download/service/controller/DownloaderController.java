/*
 * Exposes two HTTP endpoints: one hands a full download request to the queue service, and the
 * other builds a minimal request from a URL and proxy flag, downloads the page synchronously and
 * returns its text.
 */
package com.zennerix.spider.download.service.controller;

import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.proxy.ProxyFlagEnum;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.service.service.DownloadContentService;
import com.zennerix.spider.download.service.service.DownloadQueueService;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 下载服务对外接口
 */
@RestController
@RequestMapping("/downloader")
public class DownloaderController {

    private final DownloadQueueService downloadQueueService;
    private final DownloadContentService downloadContentService;

    public DownloaderController(DownloadQueueService downloadQueueService, DownloadContentService downloadContentService) {
        this.downloadQueueService = downloadQueueService;
        this.downloadContentService = downloadContentService;
    }

    /**
     * 下载对象入队，由下载线程下载后交处理服务
     */
    @PostMapping("/download")
    public ResponseModel<Boolean> download(@RequestBody DownloadDto downloadDto) {
        // Whatever Boolean put returns is wrapped in a success response, so callers read the
        // payload, not the status, to learn put's outcome.
        return ResponseModelFactory.SUCCESS(downloadQueueService.put(downloadDto));
    }

    /**
     * 直接下载页面，返回页面文本
     */
    @PostMapping("/pageDownload")
    public ResponseModel<String> pageDownload(@RequestParam("url") String url, @RequestParam("isProxy") boolean isProxy) {
        DownloadDto downloadDto = new DownloadDto();
        // A new DownloadDto has no ProcessorParameter, so one must be set before
        // getProcessorParameter().setUrl, or that call would hit null.
        downloadDto.setProcessorParameter(new ProcessorParameter());
        downloadDto.getProcessorParameter().setUrl(url);
        // Only the URL and proxy flag are filled in; method stays GET and every other field stays
        // null.
        downloadDto.setProxyFlag(isProxy ? ProxyFlagEnum.PROXY_OPEN : ProxyFlagEnum.PROXY_CLOSE);
        String html = downloadContentService.downloadHtml(downloadDto);
        // Null, empty and whitespace-only text all count as failure.
        if (StringUtils.isBlank(html)) {
            return ResponseModelFactory.FAILED();
        }
        return ResponseModelFactory.SUCCESS(html);
    }
}
