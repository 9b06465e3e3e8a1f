package com.zennerix.spider.manager.facade.service;

import com.zennerix.spider.manager.facade.model.PageContentVo;
import com.zennerix.spider.manager.facade.model.PageDownloadDto;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@FeignClient(name = "manager-service")
public interface ContentDownloadFeignService {

    /**
     *  页面下载
     */
    @RequestMapping(value = "/spider/pageDownload", method = RequestMethod.POST)
    ResponseEntity<PageContentVo> pageDownload(@RequestBody PageDownloadDto pageDownloadDto);
}
