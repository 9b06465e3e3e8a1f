/*
 * Admin endpoints for the SimHash caches, which are kept under the names "CONTENT" and "TITLE".
 * One endpoint rebuilds both caches and reports how many entries were loaded; the other reports
 * the current cache sizes. The same two names are used as the response map keys. Any failure is
 * logged and returned as a generic 500; there is no 400 branch here.
 */
package com.zennerix.spider.deal.controller;

import com.zennerix.spider.deal.service.RepeatService;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class RepeatCacheController {

    private static final Logger log = LogManager.getLogger(RepeatCacheController.class);
    private final RepeatService repeatService;

    @Autowired
    public RepeatCacheController(RepeatService repeatService) {
        this.repeatService = repeatService;
    }


    /**
     * 初始化simHash缓存
     */
    @PutMapping("/simhash/init")
    public ResponseModel<Map<String, Integer>> initializeSimHash() {
        // The content cache is reloaded before the title cache. If the title reload throws, the
        // content cache has already been rebuilt even though the caller receives a 500.
        try {
            Set<String> contentSet = repeatService.reloadContent();
            Set<String> titleSet = repeatService.reloadTitle();

            Map<String, Integer> result = Maps.newHashMap();
            // A null set from the service is reported as 0 rather than causing a
            // NullPointerException.
            result.put("CONTENT", null == contentSet ? 0 : contentSet.size());
            result.put("TITLE", null == titleSet ? 0 : titleSet.size());
            return ResponseModelFactory.SUCCESS(result);
        } catch (Exception e) {
            log.error("/simhash/init system error:", e);
            return ResponseModelFactory.FAILED500();
        }
    }


    @PutMapping("/simhash/dimCount")
    public ResponseModel<Map<String, Integer>> countSimHashCache() {
        try {
            Map<String, Integer> result = Maps.newHashMap();
            // The cache names are passed as literal strings, and they must match the names the
            // service uses internally.
            Long content = repeatService.getCacheSize("CONTENT");
            Long title = repeatService.getCacheSize("TITLE");

            // getCacheSize returns a Long. intValue narrows it, so a size above Integer.MAX_VALUE
            // would not be reported correctly, and a null size is shown as 0.
            result.put("CONTENT", null == content ? 0 : content.intValue());
            result.put("TITLE", null == title ? 0 : title.intValue());

            return ResponseModelFactory.SUCCESS(result);
        } catch (Exception e) {
            log.error("/simhash/dimCount system error:", e);
            return ResponseModelFactory.FAILED500();
        }
    }

}
