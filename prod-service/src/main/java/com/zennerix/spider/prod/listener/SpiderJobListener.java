/*
 * Quartz job listener, registered as a Spring component, that only logs the three job lifecycle
 * callbacks with the scheduler's string form appended. It has no state and never changes how a job
 * runs.
 */
package com.zennerix.spider.prod.listener;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 描述: 定时任务监听器
 *
 */
@Component
public class SpiderJobListener implements JobListener {

    private Logger logger = LoggerFactory.getLogger(SpiderJobListener.class);

    @Override
    public String getName() {
        // Quartz tells listeners apart by this name, so the fully qualified class name keeps it
        // distinct from other listener classes.
        return SpiderJobListener.class.getName();
    }

    @Override
    public void jobToBeExecuted(JobExecutionContext context) {
        logger.info("execute jobToBeExecuted" + context.getScheduler().toString());
    }

    @Override
    public void jobExecutionVetoed(JobExecutionContext context) {
        logger.info("execute jobExecutionVetoed" + context.getScheduler().toString());
    }

    @Override
    public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
        logger.info("execute jobWasExecuted" +context.getScheduler().toString());
    }
}
