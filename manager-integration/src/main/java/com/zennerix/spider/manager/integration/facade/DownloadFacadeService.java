package com.zennerix.spider.manager.integration.facade;

import com.zennerix.spider.response.ResponseModel;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 下载服务
 */
@FeignClient(name = "download-service")
public interface DownloadFacadeService {

    /**
     * 页面下载
     */
    @RequestMapping(value = "/downloader/pageDownload", method = RequestMethod.POST)
    ResponseModel<String> pageDownload(@RequestParam("url") String url, @RequestParam("isProxy") boolean isProxy);
}
