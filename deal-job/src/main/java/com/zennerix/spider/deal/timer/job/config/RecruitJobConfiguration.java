/*
 * Binds the settings under scheduling.recruit.post. RecruitMessageJob posts to url, and it passes
 * timeBefore to WorkService.selectByModifyTime to choose which changed jobs to sync.
 */
package com.zennerix.spider.deal.timer.job.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @Description : 招聘同步-配置
 **/
@ConfigurationProperties(prefix = "scheduling.recruit.post")
public class RecruitJobConfiguration {

    private String url;

    private Long timeBefore;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getTimeBefore() {
        return timeBefore;
    }

    public void setTimeBefore(Long timeBefore) {
        this.timeBefore = timeBefore;
    }
}
