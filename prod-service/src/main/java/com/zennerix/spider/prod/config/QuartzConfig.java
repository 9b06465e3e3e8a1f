/*
 * Registers SpiderJobListener and SpiderTriggerListener as global listeners on the Quartz
 * scheduler that Spring Boot auto-configures, so they observe every job and trigger, not only ones
 * matched by name.
 */
package com.zennerix.spider.prod.config;

import com.zennerix.spider.prod.listener.SpiderJobListener;
import com.zennerix.spider.prod.listener.SpiderTriggerListener;

import org.springframework.boot.autoconfigure.quartz.SchedulerFactoryBeanCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 定时任务监听器注册到scheduler
 */
@Configuration
public class QuartzConfig {

    @Bean
    public SchedulerFactoryBeanCustomizer spiderListenerCustomizer(SpiderJobListener jobListener, SpiderTriggerListener triggerListener) {
        // Spring Boot applies the customizer before the factory builds the scheduler.
        return schedulerFactoryBean -> {
            schedulerFactoryBean.setGlobalJobListeners(jobListener);
            schedulerFactoryBean.setGlobalTriggerListeners(triggerListener);
        };
    }
}
