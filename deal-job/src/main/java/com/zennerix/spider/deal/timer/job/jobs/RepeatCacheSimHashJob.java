/*
 * Rebuilds the simHash cache through DealIntegration, logging the CONTENT and TITLE counts before
 * and after along with the elapsed time.
 */
package com.zennerix.spider.deal.timer.job.jobs;

import com.zennerix.spider.deal.integration.DealIntegration;
import com.zennerix.spider.deal.timer.job.Job;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * @Description : 初始化simHash计算
 **/
@Configuration
public class RepeatCacheSimHashJob implements Job {

    private Logger logger = LoggerFactory.getLogger(RepeatCacheSimHashJob.class);

    @Autowired
    private DealIntegration dealIntegration;

    /**
     * Spring cron fields are second, minute and hour, so this runs daily at 00:06:10.
     */
    @Override
    @Scheduled(cron = "10 6 0 * * ?")
    public void execute() {
        // The before-count is only logged, so a failure to read it is caught and the rebuild still
        // runs. A failure in initializeSimHash is not caught here.
        try {
            Map<String, Integer> simHashCount = dealIntegration.countSimHashCache();
            logger.info("【初始化去重simHash缓存】start -> content size:{},title size:{}", simHashCount.get("CONTENT"), simHashCount.get("TITLE"));
        } catch (Exception e) {
            logger.info("【初始化去重simHash缓存】 获取size 失败：", e);
        }
        long start = System.currentTimeMillis();
        Map<String, Integer> result = dealIntegration.initializeSimHash();
        logger.info("【初始化去重simHash缓存】end -> content size:{},title size:{},spend {} ms", result.get("CONTENT"), result.get("TITLE"), (System.currentTimeMillis() - start));
    }
}
