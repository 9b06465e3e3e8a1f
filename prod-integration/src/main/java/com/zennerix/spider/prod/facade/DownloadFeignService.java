/*
 * Declares a Spring Cloud OpenFeign client for the service registered as download-service, whose
 * implementation is generated at runtime; when a call fails, the client built by
 * DownloadFallbackFactory answers instead.
 */
package com.zennerix.spider.prod.facade;

import com.zennerix.spider.prod.facade.fallback.DownloadFallbackFactory;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.response.ResponseModel;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Not marked primary, so it does not win by default where several beans of this type can be
 * injected.
 */
@FeignClient(value = "download-service", fallbackFactory = DownloadFallbackFactory.class, primary = false)
public interface DownloadFeignService {

    @PostMapping("/downloader/download")
    ResponseModel<Boolean> download(@RequestBody DownloadDto downloadParam);

    @PostMapping("/downloader/pageDownload")
    ResponseModel<String> pageDownload(@RequestParam("url") String url, @RequestParam("isProxy") boolean isProxy);
}
