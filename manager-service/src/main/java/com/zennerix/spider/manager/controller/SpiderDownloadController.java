/*
 * Takes a URL and selector as JSON at POST /spider/pageDownload and returns the PageContentVo from
 * SpiderDownloadService as the bare body, not wrapped in ResponseJson, so callers read content and
 * headImages at the top level.
 */
package com.zennerix.spider.manager.controller;

import com.zennerix.spider.manager.model.dto.PageDownloadDto;
import com.zennerix.spider.manager.model.vo.PageContentVo;
import com.zennerix.spider.manager.service.SpiderDownloadService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 手动抓取资讯(ContentDownloadFeignService.pageDownload)
 */
@RestController
@RequestMapping("/spider")
public class SpiderDownloadController {

    @Autowired
    private SpiderDownloadService spiderDownloadService;

    @PostMapping("/pageDownload")
    public ResponseEntity<PageContentVo> pageDownload(@RequestBody PageDownloadDto pageDownloadDto) {
        // The HTTP status is fixed at 200, so callers must inspect the body to tell a failed
        // download apart.
        return ResponseEntity.status(HttpStatus.OK).body(spiderDownloadService.pageDownload(pageDownloadDto));
    }
}
